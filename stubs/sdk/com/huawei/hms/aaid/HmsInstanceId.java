/*
 * Stand-in for Huawei HMS push (com.huawei.hms), which no registry here serves: a push service is
 * not rebuilt, so a token request answers with no token and no message arrives by itself.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Answers with no token: HMS would deliver one later through its message service, and none comes. */
    public String getToken(String appId, String scope) throws ApiException {
        return "";
    }

    public void deleteToken(String appId, String scope) throws ApiException {
    }
}
