/*
 * Builds GET requests for Autumn data from a url template that holds a <page> slot. setApiUrl
 * stores the template and switches the api type. setPage writes the page number both as a url
 * parameter and into the rest url. getRestUrl and getRouter then feed the base request when it is
 * dispatched. Setters return this so calls chain, as in
 * setApiUrl(url).applyApiMethod(method).setPage(1).
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

import java.util.Map;
import java.util.Set;

public class AutumnBoxApiRequest extends BaseApiRequest<JsonObject> {

    public static final String PARAM_PAGE = "page";

    private String urlTemplate;
    private String restUrl;
    private String router;
    private String host;

    public AutumnBoxApiRequest() {
        setRequestType(NetRequest.RequestType.GET);
    }

    /**
     * 指定api url 模板
     *
     * @param url
     * @return
     */
    public AutumnBoxApiRequest setApiUrl(String url) {
        // An empty or null url is ignored, leaving the template, the rest url and the api type
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            urlTemplate = url;
            restUrl = url;
            //type 必须指定为rest地址
            setApiType(1);
        }
        return this;
    }

    /**
     * 设置请求的方法
     * @param apiMethod
     * @return
     */
    @Override
    public BaseApiRequest setApiMethod(String apiMethod) {
        // Delegates to applyApiMethod so that chained calls keep the AutumnBoxApiRequest type.
        return applyApiMethod(apiMethod);
    }

    /**
     * 自定义host地址
     *
     * @param host
     * @return
     */
    public AutumnBoxApiRequest setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            this.host = host;
            //type 按自定义host
            setApiType(0);
        }

        return this;
    }

    public AutumnBoxApiRequest addUrlParams(JsonObject jsonObject) {
        if (null != jsonObject) {
            Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                // Entries overwrite existing params with the same key; a null object adds nothing.
                mUrlParams.put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public AutumnBoxApiRequest applyApiMethod(String apiMethod) {
        super.setApiMethod(apiMethod);
        return this;
    }

    public AutumnBoxApiRequest setPage(int page) {
        mUrlParams.put(PARAM_PAGE, page);
        // Always substitutes into the stored template rather than the previous rest url, so
        // repeated calls don't compound: template a/<page> with page 3 gives a/3, and a later page
        // 4 gives a/4.
        if (urlTemplate != null) {
            restUrl = urlTemplate.replace("<page>", "" + page);
        }
        return this;
    }

    public AutumnBoxApiRequest setRouter(String router) {
        this.router = router;
        return this;
    }

    @Override
    protected String getRestUrl() {
        return restUrl;
    }

    @Override
    protected String getHost() {
        return !TextUtils.isEmpty(host) ? host : super.getHost();
    }

    @Override
    protected String getRouter() {
        // An empty or unset router falls back to the base class router.
        return !TextUtils.isEmpty(router) ? router : super.getRouter();
    }
}
