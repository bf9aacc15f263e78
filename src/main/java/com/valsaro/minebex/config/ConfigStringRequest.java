/*
 * Synchronous API request for the system config module. The constructor fixes the API method and
 * the module parameter, and callers may add further URL parameters. fetchConfig then executes the
 * request and returns the parsed config text. An etag that arrives with a full network response is
 * stored in secure preferences.
 */
package com.valsaro.minebex.config;

import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.Response;

public class ConfigStringRequest extends BaseApiRequest {

    @Override
    @Deprecated
    public Object execute() {
        return fetchConfig();
    }

    public ConfigStringRequest() {
        setApiMethod(MinebexConfig.appConfigApi);
        this.mUrlParams.put("module", MinebexConfig.systemConfigKey);
    }

    public void addUrlParam(String key, String value) {
        this.mUrlParams.put(key, value);
    }

    @Deprecated
    public String fetchConfig(){
        Response response = NetClient.execute2(this);
        String config = null;
        if (response != null) {
            if (response.isSuccessful()) {
                try {
                    // networkResponse is null when OkHttp served the response from its cache, and
                    // 304 means the server sent nothing new; both cases leave config null.
                    if (response.networkResponse() != null && response.networkResponse().code() != 304) {
                        String etag = response.networkResponse().header("Minebex-Etag", "");
                        if (response.body() != null) {
                            // jsonParse is inherited from BaseApiRequest and its result is cast to
                            // String; string() reads the whole body and closes it.
                            config = (String) jsonParse(response.body().string());
                            if (!TextUtils.isEmpty(etag)) {
                                PreferenceUtils.putSecureString(AppGlobals.getApplication().getApplicationContext(), "Minebex-Etag", etag);
                            }

                        }
                    } else if (response.body() != null) {
                        response.close();
                    }
                } catch (IOException ioE) {
                    ioE.printStackTrace();
                    if (response.body() != null) {
                        response.close();
                    }
                }
            } else if (response.body() != null) {
                response.close();
            }
        }
        // Null whenever the response is missing, unsuccessful, not modified, served from cache or
        // unreadable.
        return config;
    }
}
