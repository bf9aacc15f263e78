/*
 * Builds the X-SSR request header. The current session and the device client info are serialized
 * to JSON through this model, and the JSON bytes are Base64-encoded into the caller's header map.
 */
package com.valsaro.minebex.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.Base64Utils;
import com.valsaro.minebex.utils.DeviceInfo;

import java.util.Map;

public class WebSSR extends MineBexBaseModel {

    @SerializedName("session")
    public String mSession;

    @SerializedName("client_info")
    public String mClientInfo;

    private WebSSR(String session, String clientInfo) {
        mSession = session;
        mClientInfo = clientInfo;
    }

    public static void setClientPipe(Map<String, String> headers) {
        String session = BaseApiRequest.getConfig().getSessionId();
        // Both values must be non-empty, otherwise the map is left unchanged; the map passed in
        // must accept puts.
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(DeviceInfo.getClientInfo())) {
            return;
        }
        WebSSR clientInfo = new WebSSR(session, DeviceInfo.getClientInfo());
        headers.put("X-SSR", Base64Utils.encode(clientInfo.toJsonString().getBytes()));
    }
}
