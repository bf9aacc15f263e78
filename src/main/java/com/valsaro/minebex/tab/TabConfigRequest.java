/*
 * Request for the tab-container configuration, sent to the API method given by the caller. The cid
 * and utm_source parameters are added only when they are non-empty, and each builder returns this
 * so calls can be chained.
 */
package com.valsaro.minebex.tab;

import android.text.TextUtils;

import com.valsaro.minebex.net.BaseApiRequest;

public class TabConfigRequest extends BaseApiRequest<TabResult> {

    public TabConfigRequest(String apiMethod) {
        setApiMethod(apiMethod);
    }

    public TabConfigRequest withCid(String cid) {
        if (!TextUtils.isEmpty(cid)) {
            mUrlParams.put("cid", cid);
        }
        return this;
    }

    public TabConfigRequest withUtmSource(String utmSource) {
        if (!TextUtils.isEmpty(utmSource)) {
            mUrlParams.put("utm_source", utmSource);
        }
        return this;
    }

}
