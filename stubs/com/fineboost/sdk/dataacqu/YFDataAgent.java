/*
 * Stand-in for the data-acquisition (analytics) SDK: one shared agent whose events go nowhere.
 */
package com.fineboost.sdk.dataacqu;

import java.util.Map;

public class YFDataAgent {
    private static YFDataAgent instance;

    private YFDataAgent() {
    }

    public static synchronized YFDataAgent sharedInstance(String appKey) {
        if (instance == null) {
            instance = new YFDataAgent();
        }
        return instance;
    }

    public void event(String eventId, Map<String, Object> params) {
    }
}
