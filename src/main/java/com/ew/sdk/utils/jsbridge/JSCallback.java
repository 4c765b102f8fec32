/*
 * Runs a JavaScript callback in a WebView. It builds a javascript: URL that calls an entry of a
 * script-side table indexed by the callback id, then loads it through BaseAgent.HANDLER; callback
 * function cb with id 3 gives javascript:cb[3]();.
 */
package com.ew.sdk.utils.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.ew.sdk.plugin.BaseAgent;

import java.lang.ref.WeakReference;

public class JSCallback {
    private String callbackId;
    private String jsCode;
    /**
     * Held weakly, so a pending callback does not keep the WebView alive.
     */
    private WeakReference<WebView> webViewRef;
    private JsMethod jsMethod;

    public JSCallback(WebView webView, JsMethod jsMethod, String callbackId) {
        this.callbackId = callbackId;
        this.webViewRef = new WeakReference<>(webView);
        this.jsMethod = jsMethod;
        jsCode = String.format("javascript:%s[%s]();", jsMethod.getCallbackFunction(), callbackId);
    }

    public void apply(String responseString) {
        // Backslashes are doubled first, so the escapes added for quotes and line breaks are not
        // doubled again; a null or empty response keeps the call with no argument.
        if(!TextUtils.isEmpty(responseString)) {
            // escape the response so it stays inside the single-quoted JS string literal
            String escaped = responseString.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            jsCode = String.format("javascript:%s[%s]('%s');", jsMethod.getCallbackFunction(), callbackId, escaped);
        }
        if(webViewRef != null && webViewRef.get() != null) {
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the WebView may be collected before the posted task
                    // runs.
                    WebView webView = webViewRef.get();
                    if (webView != null) {
                        webView.loadUrl(jsCode);
                    }
                }
            });
        }
    }

    public void apply() {
        apply(null);
    }
}
