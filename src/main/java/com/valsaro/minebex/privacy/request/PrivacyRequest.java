/*
 * Fetches the privacy policy from the gateway as a GET request whose response is parsed into
 * PrivacyBean; the address comes from the static buildPolicyUrl, so other code can build the same
 * URL without creating a request.
 */
package com.valsaro.minebex.privacy.request;

import android.content.Context;
import android.net.Uri;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.privacy.bean.PrivacyBean;

public class PrivacyRequest extends BaseApiRequest<PrivacyBean> {

    public static final String clientInfo = "client_info";
    public static final String preview = "preview";
    private static final String isFirst = "is_first";

    private static final String gatewayUrl = "https://api.shop.example/gateway/mroute.html";

    public PrivacyRequest(Context context) {
        super(context);
        // Set in the constructor so every instance is a GET and callers never configure it.
        setRequestType(NetRequest.RequestType.GET);
    }

    @Override
    protected String getUrl() {
        /**
         * 请求 Gateway 服务接口
         */
        return buildPolicyUrl();
    }

    /**
     * 拼接网关地址，method 为 rebate.privacy.policy.get
     */
    public static String buildPolicyUrl() {
        // The base address has no query, so the result is that address followed by
        // ?method=rebate.privacy.policy.get.
        Uri.Builder gateway = Uri.parse(gatewayUrl).buildUpon();
        gateway.appendQueryParameter("method", "rebate.privacy.policy.get");
        return gateway.build().toString();
    }
}
