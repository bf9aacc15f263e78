/*
 * Stand-in for the Alipay SDK's AuthTask (no registry serves the SDK). A sign-in service is not
 * rebuilt: authV2 opens nothing and answers as a user who cancelled (resultStatus 6001, no result).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        return result;
    }
}
