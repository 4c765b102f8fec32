/*
 * Builds the JSON reply strings passed to script callbacks: success sets onSuccess to 1, failure
 * sets onFailure to 1, and data carries the payload, so appleSuccess("ok") yields
 * {"onSuccess":1,"data":"ok"}.
 */
package com.ew.sdk.utils.jsbridge;

import com.ew.sdk.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsReturn {
    private boolean success;
    private String data;

    public JsReturn(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    public static String appleSuccess(String data) {
        return new JsReturn(true, data).toString();
    }

    public static String appleFailure(String data) {
        return new JsReturn(false, data).toString();
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();

        try {
            if(success) {
                jsonObject.put("onSuccess", 1);
            } else {
                jsonObject.put("onFailure", 1);
            }

            // With null data, the org.json put removes the key, so the reply holds only the flag.
            jsonObject.put("data", data);
        } catch (JSONException e) {
            DLog.e(e);
        }

        return jsonObject.toString();
    }
}
