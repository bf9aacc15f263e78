/*
 * Performs an HTTP request for a web page and returns the response. When url equals the alias
 * constant, the request goes through the app's API stack: an AjaxRequest is built from query and
 * form, optionally pointed at apiURL, and dispatched by ApiDispatcher. Its text comes back as a
 * JSONObject, JSONArray or plain string, and an operate_code in an object response also triggers
 * an app action. Any other url is sent directly with the shared OkHttp client, with query appended
 * to the URL and, for non-GET methods, form sent as a urlencoded body; the raw body string is
 * returned.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.HandlerExceptionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起请求
 */
@HyDefine(
        maintainer = "lei.sun",
        desc = "发起请求",
        log = "2020年01月02日"
)
@HyParamDefine(
        param = {
                @ParamsDefine(name = "url", type = "String", necessary = true, desc = "请求的url"),
                @ParamsDefine(name = "apiURL", type = "String", necessary = false, desc = "url为<default-api-url>时需要传递该参数"),
                @ParamsDefine(name = "headers", type = "Object", necessary = false, desc = "请求头"),
                @ParamsDefine(name = "method", type = "String", necessary = false, desc = "请求的方法(默认为GET)"),
                @ParamsDefine(name = "query", type = "Object", necessary = false, desc = "请求参数"),
                @ParamsDefine(name = "form", type = "Object", necessary = false, desc = "请求参数"),
        }
)
@HyResultDefine(
        resp = @ParamsDefine(
                name = "data", type = "String", necessary = true, desc = "返回数据"
        )
)
public class HybridActionAjax implements HybridAction {

    // Sentinel value for url that selects the API-stack path instead of a direct request.
    public static final String AJAX_API_URL_ALIAS = "<default-api-url>";

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {

        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        }

        String method;
        // The method is upper-cased, so get and GET behave the same; an absent or empty method
        // means GET.
        if (!TextUtils.isEmpty(params.optString("method"))){
            method=params.optString("method").toUpperCase();
        } else {
            method="GET";
        }

        // optJSONObject returns null when the key is missing or its value is not an object, so
        // such query or form values are ignored rather than rejected.
        JSONObject query= params.optJSONObject("query");
        JSONObject form= params.optJSONObject("form");

        if (url.equals(AJAX_API_URL_ALIAS)) {

            String apiURL = params.optString("apiURL");
            try {
                // The constructor can throw JSONException while reading values; the outer catch
                // turns that into an invalid-parameter error.
                AjaxRequest request = new AjaxRequest(query, form);
                if (!TextUtils.isEmpty(apiURL)){
                    request.setHost(apiURL);
                }
                // Only GET and POST exist on this path; any other method, such as PUT or DELETE,
                // is sent as POST.
                if ("GET".equals(method)){
                    request.setRequestType(NetRequest.RequestType.GET);
                } else {
                    request.setRequestType(NetRequest.RequestType.POST);
                }

                request.setRequestListener(new ApiRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleResult(result);
                    }

                    // Parsing is tried in order: object, then array, then raw string. A body like
                    // [1,2] therefore comes back as a JSONArray, and a body like ok comes back as
                    // the string itself. An empty body counts as failure.
                    public void handleResult(String result) {

                        if (TextUtils.isEmpty(result)) {
                            callback.actionDidFinish(HybridActionError.getFailedError(), null);
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                // Runs before the page callback, so any operate_code action is
                                // started while the page still receives the full object.
                                dispatchForumOperateCodeAction(json);
                                callback.actionDidFinish(null, json);
                            } catch (JSONException e1) {
                                try {
                                    callback.actionDidFinish(null, new JSONArray(result));
                                } catch (JSONException e2) {
                                    callback.actionDidFinish(null, result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        HandlerExceptionUtils.handleException(e);
                        callback.actionDidFinish(HybridActionError.getFailedError(), null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                try {
                    // Exceptions thrown while dispatching are reported to the page as a failed
                    // error instead of propagating to the caller.
                    ApiDispatcher.dispatch(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.actionDidFinish(HybridActionError.getFailedError(), null);
                }
            } catch (org.json.JSONException e) {
                callback.actionDidFinish(HybridActionError.getInvalidParamError("query or form, must be Dict"), null);
            }
        } else {
            Request.Builder builder = new Request.Builder();


            StringBuilder stringBuilder = new StringBuilder();
            if (query != null) {
                Iterator<String> it = query.keys();
                if (it.hasNext()) {
                    // A separator is added only when the query has at least one key: ? if the URL
                    // has none yet, otherwise &. For url /list?p=1 and query {a:1, b:"x y"}, the
                    // result is /list?p=1&a=1&b=x+y, since URLEncoder turns spaces into +.
                    if (!url.contains("?")) {
                        url += "?";
                    } else {
                        url += "&";
                    }
                }
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        String value = String.valueOf(query.get(key));
                        //URL编码
                        stringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                        stringBuilder.append("=");
                        stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
                        // The & is placed only between pairs, so no trailing separator follows the
                        // last key.
                        if (it.hasNext()) {
                            stringBuilder.append("&");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            Request.Builder requestBuilder = builder.url(url + stringBuilder.toString());
            // Because method is already upper-cased, only GET makes a bodyless request; every
            // other verb is sent through post() with a form body.
            if (method.equals("GET")) {
                requestBuilder = requestBuilder.get();
            } else {
                String urlEncoded="application/x-www-form-urlencoded";
                /* post */
                StringBuilder p = new StringBuilder();
                if (form != null) {
                    Iterator<String> it = form.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        try {
                            String value = String.valueOf(form.get(key));
                            //URL编码
                            p.append(URLEncoder.encode(key, "UTF-8"));
                            p.append("=");
                            p.append(URLEncoder.encode(value, "UTF-8"));
                            if (it.hasNext()) {
                                p.append("&");
                            }
                        } catch (Exception e) {
                            callback.actionDidFinish(HybridActionError.getFailedError(), null);
                        }
                    }
                }
                RequestBody body = RequestBody.create(MediaType.parse(urlEncoded), p.toString());
                // The urlencoded type is set both on the body and as an explicit Content-Type
                // header.
                requestBuilder.addHeader("Content-Type", urlEncoded);
                requestBuilder = requestBuilder.post(body);
            }

            // enqueue runs the call asynchronously, so the page callback fires on OkHttp's
            // callback thread rather than the caller's.
            NetClient.getClient().newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    callback.actionDidFinish(new HybridActionError(1, "failed"), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body text is passed back whatever the HTTP status code, so a 404 or 500
                    // page still arrives as data. Only transport failures or a missing body
                    // produce an error.
                    if (response != null && response.body() != null) {
                        String data = response.body().string();
                        callback.actionDidFinish(null, data);
                    } else {
                        callback.actionDidFinish(new HybridActionError(1, "failed"), null);
                    }
                }
            });
        }
    }

    // Triggers an app action when a JSON response carries a positive operate_code, appending
    // operate_data URL-encoded only when present. For operate_code 3 and operate_data "a b", the
    // invoked URL ends with operate_code=3&operate_data=a+b. A missing or non-numeric code reads
    // as 0 and does nothing. Exceptions are swallowed so the response still reaches the page.
    private void dispatchForumOperateCodeAction(JSONObject jsonObject) {
        try {
            int operateCode = jsonObject.optInt("operate_code");
            if (operateCode > 0) {
                String operateData = jsonObject.optString("operate_data");
                MineBexActionManager.invoke("beibeiaction://minebex/forum_operate_code?operate_code=" + operateCode + (TextUtils.isEmpty(operateData) ? "" : "&operate_data=" + URLEncoder.encode(operateData, "UTF-8")));
            }
        } catch (Throwable e) {
        }
    }

    // API-stack request that copies query into URL parameters and form into entity parameters,
    // with an optional host override.
    private class AjaxRequest extends BaseApiRequest<String> {

        private String host;

        AjaxRequest(JSONObject query, JSONObject form) throws JSONException {
            mUrlParams = new HashMap<>();
            if (query != null) {
                Iterator<String> it = query.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = String.valueOf(query.get(key));
                    // A query key named method is not sent as a parameter; it sets the request's
                    // API method instead.
                    if (key.equals("method")) {
                        setApiMethod(value);
                    } else {
                        mUrlParams.put(key, value);
                    }
                }
            }
            mEntityParams = new HashMap<>();
            if (form != null) {
                Iterator<String> it = form.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = form.getString(key);
                    mEntityParams.put(key, value);
                }
            }
        }

        public void setHost(String host) {
            this.host = host;
        }

        @Override
        protected String getHost() {
            // An empty or unset host falls back to the base class host, so apiURL overrides it
            // only when non-empty.
            if (TextUtils.isEmpty(host)) {
                return super.getHost();
            } else {
                return host;
            }
        }
    }
}
