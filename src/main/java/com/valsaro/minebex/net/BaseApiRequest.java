/*
 * Builds and delivers the app's HTTP API calls on top of NetRequest: a subclass fixes the response
 * type T, sets an API method, parameters and request type, and build() turns these into an okhttp
 * request. The URL is produced once. It is either a gateway URL carrying method, session,
 * timestamp, client info, an _abr_ token and a sign parameter, or a REST URL that may be moved to
 * a dsapi host for A/B buckets, previews or dynamic APIs. On arrival, deliverResponse checks the
 * JSON for error codes, a verification challenge and response verifiers, then parses it into T for
 * the ApiRequestListener. Shared state sits in static fields: the BaseApiConfig, a main-thread
 * Handler, and the one request parked while a verification dialog is open.
 */
package com.valsaro.minebex.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.httpsgate.HttpsGate;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.frame.Request;
import com.valsaro.minebex.model2.DynamicDsapi;
import com.valsaro.minebex.net.mergerequest.MergeRequestManager;
import com.valsaro.minebex.net.responseverify.ResponseVerifyManager;
import com.valsaro.minebex.netlibrary.ErrorTipException;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.HandlerExceptionUtils;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.TimeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * T is read reflectively by getType(), so a concrete request must extend this class directly with
 * a concrete type argument; the listener, URL, cache key and verification flags are kept per
 * instance.
 */
public class BaseApiRequest<T> extends NetRequest implements Request<T> {
    /**
     * Values for mApiType; because that int field defaults to 0, a request is a gateway call
     * unless setApiType(REST_GET_API) runs before the URL is first built.
     */
    public static final int GATEWAY_API = 0;
    public static final int REST_GET_API = 1;
    private static final String REQUEST_HEADER_API_METHOD = "X-API-Method";
    private static final String REQUEST_HEADER_ROUTER_TAG = "X-Client-Target";
    /**
     * Only honoured when LogUtils.enabled is on and an API method is set; see getUrl().
     */
    private boolean mIsMock;
    String mApiMethod;
    /**
     * Filled lazily by getUrl() and then reused, so parameters, type or config changed afterwards
     * no longer reach the URL.
     */
    private String mUrl;
    private String mAnnotationName;
    /**
     * Computed once by getCacheKey(); the same string is the okhttp tag and the value of getTag().
     */
    private String mCacheKey;
    private int mCacheTime;
    public ApiRequestListener<T> mRequestListener;
    /**
     * Held weakly so a pending request does not keep a screen alive; deliverResponse falls back to
     * the top activity once it is cleared.
     */
    private WeakReference<Context> mContextRef;
    private int mApiType;

    /**
     * requestTag 仅仅用在merge-request中标记queue是否存在。
     */
    private String mMergeRequestTag;

    public static int mReportCount = 0;

    /**
     * 显示Debug日志，仅调试使用
     */
    public boolean isPrintDebugLog = false;

    /**
     * Turns on logging of the URL and pretty-printed JSON for each non-empty response in
     * deliverResponse.
     */
    public final void showDebugLog() {
        this.isPrintDebugLog = true;
    }

    public String getMergeRequestTag() {
        return mMergeRequestTag;
    }

    public void setMergeRequestTag(String mergeRequestTag) {
        this.mMergeRequestTag = mergeRequestTag;
    }

    /**
     * Defaults to true, so build() asks NetRequest to fall back to cached data on a network error
     * unless a caller turns this off.
     */
    private boolean mUseCacheIfNetError = true;
    /**
     * When true, finish() drops the listener. It is set false while the request waits on a
     * verification dialog, so a later re-dispatch can still reach its listener, and set true again
     * just before that re-dispatch.
     */
    private boolean requestSetNull;
    /**
     * GET unless changed; build() only adds a form body for POST, PUT and DELETE.
     */
    private RequestType mRequestType = RequestType.GET;
    private int mLoadingType = 0;

    /**
     * Default configuration used until setBaseApiConfig replaces it; every request reads whichever
     * config is current when its URL is built.
     */
    private static BaseApiConfig sConfig = new BaseApiConfig() {
        @Override
        public String getGatewayUrl() {
            // The scheme follows the remote config switch on each call, so URLs built before and
            // after a switch change can differ.
            boolean https = HBConfigManager.getInstance().isUseHttps();
            if (https) {
                return "https://api.shop.example/gateway/route";
            } else {
                return "http://api.shop.example/gateway/route";
            }
        }

        @Override
        public String getSessionId() {
            return PreferenceUtils.getString(AppGlobals.getApplication(), "minebex_pref_session");
        }

        @Override
        public int getUserId() {
            // A signed-out user yields 0, which generateRestUrl treats as no user: no A/B bucket
            // and no appended id.
            MinebexUserInfo userInfo = AccountManager.getUserInfo();
            if (userInfo != null) {
                return userInfo.mUId;
            }
            return 0;
        }

        @Override
        public String signParams(String sign) {
            return SecurityUtils.md5WithNative(sign, true);
        }

        @Override
        public String getAppName() {
            return "ShopApp";
        }

        @Override
        public boolean isErrorRedirectEnabled() {
            return true;
        }

        @Override
        public ErrorHandler getErrorHandler() {
            // With no handler, each verification challenge goes straight to the dialog launched
            // through the main-thread handler.
            return null;
        }
    };
    /**
     * Lookup table read by getIP(); a name with no entry gives null.
     */
    private static final HashMap<String, String> host2IP = new HashMap<>();

    /**
     * Runs on the main thread. what 0 opens the verification dialog with the challenge data
     * serialised to JSON. what 1 reports the outcome: arg1 1 re-dispatches the parked request,
     * arg1 0 fails it with an ErrorTipException, and both clear reSendRequest so the next
     * challenge starts fresh.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // start code verify dialog
                    Intent intent = IntentHelper.getVerifyDialogIntent(AppGlobals.getApplication());
                    intent.putExtra("data", GsonUtils.toJson(msg.obj));
                    // The application context has no task of its own, so starting an activity from
                    // it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppGlobals.getApplication().startActivity(intent);
                    break;
                case 1:
                    // request on verified
                    if (msg.arg1 == 1 && reSendRequest != null) {
                        // isFinished was set true when the challenge arrived; clearing it and
                        // restoring requestSetNull lets the dispatcher treat the same object as a
                        // live request again.
                        reSendRequest.isFinished = false;
                        reSendRequest.requestSetNull = true;
                        ApiDispatcher.dispatch(reSendRequest);
                    } else if (msg.arg1 == 0 && reSendRequest != null) {
                        reSendRequest.deliverError(new ErrorTipException("取消校验"));
                    }
                    reSendRequest = null;
                    break;
            }
        }
    };

    /**
     * Only one request can wait on verification at a time; a second challenge overwrites this
     * reference.
     */
    private static BaseApiRequest reSendRequest;

    /**
     * Default host returned by getRestUrl(); generateRestUrl swaps this exact prefix for the dsapi
     * host in several cases, so every path built from it below can be moved the same way.
     */
    protected final String REST_HOST = "http://sapi.shop.example";
    protected final String REST_HOST_MARTSHOW_TUAN = REST_HOST + "/martshow/tuan";
    protected final String REST_HOST_MARTSHOW_GROUP = REST_HOST + "/martshow/group";
    protected final String REST_HOST_MARTSHOW = REST_HOST + "/martshow";
    protected final String REST_HOST_ITEM = REST_HOST + "/item";
    protected final String REST_HOST_TUAN = REST_HOST + "/tuan";
    protected final String REST_HOST_NEW_TUAN = REST_HOST + "/martgoods/tuan";
    protected final String REST_HOST_YOUPIN = REST_HOST + "/youpin";
    protected final String REST_HOST_OVERSEA = REST_HOST + "/oversea";
    protected final String REST_HOST_BIGBRAND_ONLINE = REST_HOST + "/bigbrand";
    protected final String REST_HOST_BIGBRAND_TOMORROW = REST_HOST + "/bigbrand/tomorrow";
    protected final String REST_HOST_OVERSEA_BRAND = REST_HOST + "/oversea/brand";
    protected final String REST_HOST_OVERSEA_BRAND_ITEM = REST_HOST + "/oversea/brand/item/v2";
    protected final String REST_HOST_OVERSEA_PROMOTION = REST_HOST + "/oversea/promotion";
    protected final String REST_HOST_DAILY_TEN = REST_HOST + "/item/dailyten";
    protected final String REST_HOST_OVERSEA_SEARCH = REST_HOST + "/oversea/search";
    protected final String REST_HOST_MORE_OVERSEA_BRAND = REST_HOST + "/oversea/all_brand";

    private final String REST_HOST_DEBUG_MOCK = "http://fed.shop.example/proxy?mock=";
    protected final String REST_HOST_NEWFASHION = REST_HOST + "/martshow/mart_new_arrival";
    protected final String REST_HOST_TUAN_SEARCH_BY_TAG = REST_HOST + "/tuan/search_by_tag";
    /**
     * A format string whose %s is to be filled in with String.format before use.
     */
    protected final String REST_HOST_HOTFIX = REST_HOST + "/hotfix/shop_android.html?app_version=%s";
    protected final String REST_HOST_RECOM = REST_HOST + "/item/detail_recom";
    protected final String REST_HOST_GOODSMIX = REST_HOST + "/martshow/nynj";

    /**
     * Gateway calls copy these into the query string and both API types feed them into the cache
     * key; the REST URL builder does not read them.
     */
    protected Map<String, Object> mUrlParams;
    // application/x-www-form-urlencoded
    protected Map<String, Object> mEntityParams;

    /**
     * Both constructors start with empty, mutable parameter maps and with finish() set to clear
     * the listener.
     */
    public BaseApiRequest() {
        mUrlParams = new HashMap<>();
        mEntityParams = new HashMap<>();
        requestSetNull = true;
    }

    public BaseApiRequest(Context context) {
        super();
        mContextRef = new WeakReference<>(context);
        mUrlParams = new HashMap<>();
        mEntityParams = new HashMap<>();
        requestSetNull = true;
    }

    /**
     * A null context is ignored, keeping any earlier reference.
     */
    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        mContextRef = new WeakReference<>(context);
    }

    /**
     * Resolves the URL once. In debug builds a mock request is forced to GET against the mock
     * proxy, with the API method wrapped in a small JSON object and URL-encoded as the mock value.
     * Otherwise mApiType picks the REST or gateway builder. An empty cached value is rebuilt on
     * the next call.
     */
    protected String getUrl() {

        if (TextUtils.isEmpty(mUrl)) {
            if (LogUtils.enabled && mIsMock && !TextUtils.isEmpty(mApiMethod)) {
                setRequestType(RequestType.GET);
                String json = "{\n" +
                        "    \"author\": \"shop_android\",\n" +
                        "    \"url\": \"" + mApiMethod + "\"\n" +
                        "}";
                try {
                    mUrl = REST_HOST_DEBUG_MOCK + URLEncoder.encode(json, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            } else {
                if (mApiType == REST_GET_API) {
                    mUrl = generateRestUrl();
                } else {
                    mUrl = generateGateUrl();
                }
            }
        }
        return mUrl;
    }

    /**
     * Exact match of the id against a comma-separated list, e.g. 12345 is found in 678,12345 but
     * 1234 is not; entries are not trimmed, and an empty or null list gives false.
     */
    private boolean isInWhiteList(String uId, String whiteList) {
        boolean isIn = false;
        if (!TextUtils.isEmpty(whiteList)) {
            String[] whiteLists = whiteList.split(",");
            if (whiteLists != null && whiteLists.length > 0) {
                for (String ids : whiteLists) {
                    if (uId.equals(ids)) {
                        isIn = true;
                        break;
                    }
                }
            }
        }
        return isIn;
    }

    /*
    * 构建restful接口地址
    * */
    private String generateRestUrl() {
        // Starts from getRestUrl() and applies up to four rewrites in order: a dynamic-API host
        // swap for signed-out users, an encrypted id for users inside an A/B bucket, a preview
        // timestamp, and a final id for dsapi URLs. The API method is also sent as a header.
        int mode = 0;
        int uId = sConfig.getUserId();
        String url = getRestUrl();
        // Signed-out users: only the first dynamic-API entry whose method matches is used, and the
        // host moves to dsapi even when no client info is needed.
        if (!AccountManager.isLoggedIn()) { // 未登录
            if (!TextUtils.isEmpty(mApiMethod)) {
                List<DynamicDsapi> dynamicDsapis = HBConfigManager.getInstance().getDynamicDsapis();
                if (dynamicDsapis != null) {
                    for (DynamicDsapi dsapi : dynamicDsapis) {
                        if (TextUtils.equals(mApiMethod, dsapi.method)) {
                            if (url.startsWith(REST_HOST)) {
                                url = url.replace(REST_HOST, "http://dsapi.shop.example");
                            }
                            if (dsapi.need_client_info == 1) {
                                String clientInfo = DeviceInfo.getClientInfo();
                                if (url.contains("?")) {
                                    url = url + "&client_info=" + clientInfo;
                                } else {
                                    url = url + "?client_info=" + clientInfo;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        String params = null;
        // Signed-in users with a method and a non-zero id: the first A/B entry for this method
        // ends the search, whether or not the user falls in its bucket.
        if (AccountManager.isLoggedIn() && !TextUtils.isEmpty(mApiMethod) && uId != 0) {
            List<AbTest> abTests = HBConfigManager.getInstance().getAbTests();
            if (abTests != null) {
                for (AbTest abTest : abTests) {
                    if (TextUtils.equals(mApiMethod, abTest.method)) {
                        // An entry without exactly two bounds adds nothing but still stops the
                        // loop.
                        if (abTest.modes != null && abTest.modes.length == 2) {
                            int a = abTest.modes[0];
                            int b = abTest.modes[1];
                            // Bucket example: uId 12345 with ab_test_mode 0 uses c = 100, so mode
                            // = 45; with modes {40, 60} the user is inside because both bounds are
                            // exclusive, while mode 40 or 60 would only qualify through the
                            // whitelist.
                            int c = abTest.ab_test_mode == 0 ? 100 : abTest.ab_test_mode;
                            mode = uId % c;
                            if ((mode > a && mode < b)
                                    || isInWhiteList(String.valueOf(uId), abTest.white_list)) {
                                // The id is encrypted before going into the query; its separator
                                // depends on whether the URL already has a query.
                                String encryptedId = SecurityUtils.encrypt(String.valueOf(uId));
                                if (url.contains("?")) {
                                    params = "&id=" + encryptedId;
                                } else {
                                    params = "?id=" + encryptedId;
                                }
                                if (abTest.mIsNeedClientInfo == 1) {
                                    String clientInfo = DeviceInfo.getClientInfo();
                                    if (!url.contains("?") && !params.contains("?")) {
                                        params = params + "?client_info=" + clientInfo;
                                    } else {
                                        params = params + "&client_info=" + clientInfo;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }

        // A/B parameters exist only when a bucket or whitelist matched, and appending them also
        // moves a REST_HOST URL to the dsapi host.
        if (!TextUtils.isEmpty(params)) {
            url = url + params;
            if (url.startsWith(REST_HOST)) {
                url = url.replace(REST_HOST, "http://dsapi.shop.example");
            }
        }

        // A positive stored ads_preview_time is appended as preview and moves the call to dsapi; 0
        // or an unset value leaves the URL alone.
        if (PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L) > 0) {
            if (url.contains("?")) {
                url = url + "&preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L);
            } else {
                url = url + "?preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L);
            }
            if (url.startsWith(REST_HOST)) {
                url = url.replace(REST_HOST, "http://dsapi.shop.example");
            }
        }

        if (!TextUtils.isEmpty(mApiMethod)) {
            addHeader(REQUEST_HEADER_API_METHOD, mApiMethod);
        }

        // Last step: unless the remote switch turns it off, a signed-in user's encrypted id is
        // added to any dsapi URL that has no id= yet, so an id from the A/B step is not added
        // twice.
        if (!HBConfigManager.getInstance().isDsapiAppendIdClose() && AccountManager.isLoggedIn() &&
                url.startsWith("http://dsapi.shop.example") && uId != 0 && !url.contains("id=")) {
            String encryptedId = SecurityUtils.encrypt(String.valueOf(uId));
            if (url.contains("?")) {
                url = url + "&id=" + encryptedId;
            } else {
                url = url + "?id=" + encryptedId;
            }
        }
        return url;
    }

    /*
    * 构建gateway接口地址
    * */
    private String generateGateUrl() {
        // Collects method, URL params, session, timestamp (in seconds) and client info, then adds
        // the _abr_ token, and only then the sign, which has to come last because it covers every
        // other parameter.
        QueryBuilder params = new QueryBuilder();
        params.putParam("method", mApiMethod);

        if (!TextUtils.isEmpty(mApiMethod)) {
            addHeader(REQUEST_HEADER_API_METHOD, mApiMethod);
        }

        if (LogUtils.traceEnabled) {
            params.putParam("XDEBUG_SESSION_START", "PHPSTORM");
        }

        // Keys and values are turned into strings, so a null value becomes the text null.
        if (mUrlParams != null && !mUrlParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                params.putParam(key, value);
            }
        }

        String sessionId = sConfig.getSessionId();
        // The session is added unless it is the empty string.
        if (!TextUtils.equals(sessionId, "")) {
            params.putParam("session", sessionId);
        }
        long timestamp = TimeUtils.currentTimeMillis() / 1000;
        params.putParam("timestamp", String.valueOf(timestamp));
        params.putParam("client_info", DeviceInfo.getClientInfo());
        // A caller-supplied _abr_ in mUrlParams is kept as is and no token is computed.
        if(TextUtils.isEmpty(params.getParam("_abr_"))) {
            String apiRequest = null;
            Uri uri = null;
            try {
                // Only the path of the gateway URL enters the token, e.g. a gateway URL ending in
                // /gateway/route contributes /gateway/route followed by params.buildUrlQuery().
                uri = Uri.parse(getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null) {
                StringBuilder sb = new StringBuilder();
                List<String> paths = uri.getPathSegments();
                for(int i = 0; i < paths.size(); ++i) {
                    sb.append("/").append(paths.get(i));
                }
                sb.append(params.buildUrlQuery());

                StringBuilder s = new StringBuilder();
                // The signed text is five newline-separated lines: the literal 01, the request
                // type name, the form-body digest from buildSignPostBody (empty with no fields),
                // the path with query, and the timestamp. The URL is cached, so changing type or
                // form fields afterwards leaves this token unchanged.
                s.append("01\n")
                        .append(mRequestType.name()).append("\n")
                        .append(buildSignPostBody()).append("\n")
                        .append(sb).append("\n")
                        .append(timestamp);

                if (LogUtils.enabled) {
                    LogUtils.error("BaseApiRequest", s.toString());
                }

                try {
                    // Token layout: 01, the hmacSha1 digest of that text keyed with
                    // Consts.nativeValueE, then the timestamp in hex, all lowercased; a timestamp
                    // of 255 ends the token with ff. If hashing throws, no _abr_ is added.
                    apiRequest = "01" + SecurityUtils.hmacSha1(s.toString(), Consts.nativeValueE)
                            + Long.toHexString(timestamp);
                    apiRequest = apiRequest.toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(apiRequest)) {
                    params.putParam("_abr_", apiRequest);
                }
            }
        }

        // sign covers everything put in above, including _abr_; it is passed through
        // sConfig.signParams and uppercased, and is left out if signing throws.
        String sign = params.buildParams(true);
        try {
            sign = sConfig.signParams(sign);
            params.putParam("sign", sign.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlWithQueryString(getHost(), params);
    }

    /**
     * Subclasses can override to target another gateway; the same value feeds both the final URL
     * and the path signed into _abr_.
     */
    protected String getHost() {
        return sConfig.getGatewayUrl();
    }

    /**
     * Joins with ? or & depending on whether the host already carries a query.
     */
    private String urlWithQueryString(String host, QueryBuilder params) {
        if (params != null) {
            String paramString = params.buildParams(false);
            if (!host.contains("?")) {
                host = host + "?" + paramString;
            } else {
                host = host + "&" + paramString;
            }
        }
        return host;
    }

    /*
    * 对post请求的参数进行md5签名
    * */
    private String buildSignPostBody() {
        // Digest of the form fields for _abr_: key=value pairs joined with & in the map's
        // iteration order, then md5Hex lowercased, e.g. a single field a=1 hashes the text a=1. No
        // fields, or any exception such as a non-String key, gives the empty string.
        if (mEntityParams == null || mEntityParams.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Object[] keys = mEntityParams.keySet().toArray();

        try {
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                sb.append(key)
                        .append('=')
                        .append(mEntityParams.get(key));
                if (i != keys.length - 1) {
                    sb.append('&');
                }
            }
            if (LogUtils.enabled) {
                LogUtils.error("BaseApiRequest", sb.toString());
            }
            return SecurityUtils.md5Hex(sb.toString().getBytes()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * REST calls start from the hash code of getRestUrl() and gateway calls from the API method
     * (or empty), then each URL param adds _key=value; e.g. method item.get with {id=5} gives
     * item.get_id=5. The key is frozen on first use, and when build() is the first caller it runs
     * after setMsgPack, so format=msgpack is part of the key.
     */
    public String getCacheKey() {
        if (TextUtils.isEmpty(mCacheKey)) {
            String cacheKey = mApiMethod;
            if (cacheKey == null) {
                cacheKey = "";
            }
            StringBuilder keys = new StringBuilder(mApiType == REST_GET_API ? String.valueOf(getRestUrl().hashCode()) : cacheKey);
            if (mUrlParams != null) {
                for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
                    keys.append("_").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
            mCacheKey = keys.toString();
        }
        return mCacheKey;
    }

    public BaseApiRequest setUseCacheIfNetError(boolean isUseCacheIfNetError) {
        this.mUseCacheIfNetError = isUseCacheIfNetError;
        return this;
    }

    @Override
    public boolean needCancelLast() {
        return false;
    }

    /**
     * Zero is ignored and keeps the previous value.
     */
    public BaseApiRequest setCacheTime(int cache_time_ms) {
        if (cache_time_ms == 0) {
            return this;
        }
        mCacheTime = cache_time_ms;
        return this;
    }

    public BaseApiRequest setApiMethod(String apiMethod) {
        mApiMethod = apiMethod;
        return this;
    }

    /**
     * Must be called before the URL is first built, since getUrl() caches its result.
     */
    protected BaseApiRequest setApiType(int apiType) {
        this.mApiType = apiType;
        return this;
    }

    protected BaseApiRequest setMock(boolean mock) {
        this.mIsMock = mock;
        return this;
    }

    /**
     * Gateway calls only: when the remote switch is on, responses are requested as msgpack by
     * setting NetRequest's useMsgPack and adding format=msgpack to the URL params.
     */
    private void setMsgPack() {
        if (HBConfigManager.getInstance().isEnableMsgPack() && mApiType == GATEWAY_API) {
            useMsgPack = true;
            mUrlParams.put("format", "msgpack");
        }
    }

    public final void setRequestType(RequestType type) {
        mRequestType = type;
    }

    @Override
    public okhttp3.Request build() {
        // setMsgPack runs first because getUrl() below builds and caches the URL from mUrlParams;
        // running it later would leave format out of the URL.
        setMsgPack();
        // User-Agent is the configured app name, a slash, the version name and (Android).
        addHeader("User-Agent", String.format(sConfig.getAppName() + "/%s (Android)",
                DeviceInfo.getVersionName(AppGlobals.getApplication())));
        // HTTPS requests keep their URL and only gain an HX-BETA cookie when LogUtils.logTag is
        // set.
        if(HttpsGate.isHttpsURL(getUrl())
                && !TextUtils.isEmpty(LogUtils.logTag)){
            addHeader("Cookie", "HX-BETA=" + LogUtils.logTag);
        }
        // Plain HTTP can be redirected. With a logTag, file logging keeps the URL, tag 2 goes to
        // one fixed address and any other tag, read as an integer, to the other, plus the HX-BETA
        // cookie. Without a tag, a non-empty logPrefix becomes the new authority. handleUrl keeps
        // the original host name in a host header.
        if (HttpsGate.isHttpURL(getUrl())) {
            if (!TextUtils.isEmpty(LogUtils.logTag)) {
                if(LogUtils.fileLogEnabled){
                    url(getUrl());
                }else if (Integer.parseInt(LogUtils.logTag) == 2){
                    url(handleUrl(getUrl(), "203.0.113.12"));
                } else {
                    url(handleUrl(getUrl(), "203.0.113.68"));
                }

                addHeader("Cookie", "HX-BETA=" + LogUtils.logTag);
            } else if (!TextUtils.isEmpty(LogUtils.logPrefix)) {
                if(LogUtils.fileLogEnabled){
                    url(getUrl());
                }else{
                    url(handleUrl(getUrl(), LogUtils.logPrefix));
                }
            } else {
                url(getUrl());
            }
        } else {
            url(getUrl());
        }
        // The cache key becomes the okhttp tag, and the cache time set earlier is passed on.
        tag(getCacheKey());
        cacheTime(mCacheTime);

        String router;
        // GET falls through with no body or Content-Type; POST, PUT and DELETE send a form body
        // through buildPostBody, which subclasses may override.
        switch (mRequestType){
            case POST:
                type(RequestType.POST);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                buildPostBody();
                break;
            case PUT:
                type(RequestType.PUT);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                buildPostBody();
                break;
            case DELETE:
                type(RequestType.DELETE);
                addHeader("Content-Type", "application/x-www-form-urlencoded");
                buildPostBody();
                break;
        }

        // The current page's router is sent as X-Client-Target and omitted when empty.
        router = getRouter();
        if (!TextUtils.isEmpty(router)){
            addHeader(REQUEST_HEADER_ROUTER_TAG, router);
        }

        if (mUseCacheIfNetError) {
            loadCacheIfNetError();
        }
        return super.build();
    }

    /**
     * Any exception or error while reading the page tracker yields an empty router, which build()
     * then skips.
     */
    protected String getRouter(){
        try {
            PageInfo currentPage = PageSessionTracker.getInstance().getCurrentPage();
            return currentPage ==null ? "" : currentPage.router;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (Throwable throwable){
            return "";
        }
    }

    private String handleUrl(String oldUrl, String newHost){
        Uri uri = Uri.parse(oldUrl);
        addHeader("host", uri.getHost());
        return uri.buildUpon().encodedAuthority(newHost).toString();
    }

    /**
     * The default body is the form fields in mEntityParams.
     */
    protected void buildPostBody(){
        body(mEntityParams);
    }

    /**
     * Order matters: a block_list header first replaces ApiDispatcher.apiBlocks; an empty body
     * then ends processing with no callback; the JSON is read as ApiError for challenge, verifier
     * and error-code checks; only after those is it parsed into T.
     */
    @Override
    public void deliverResponse(Response response, String rawJson) {
        String supportMock = response.header("block_list");
        if(!TextUtils.isEmpty(rawJson) && isPrintDebugLog) {
            com.orhanobut.logger.Logger.t("jsonlog").d(getUrl());
            com.orhanobut.logger.Logger.t("jsonlog").json(rawJson);
        }
        if(!TextUtils.isEmpty(supportMock)) {
            // The header is a JSON object of name to ApiBlock, and it replaces the whole shared
            // map for every request.
            ApiDispatcher.apiBlocks = (Map) GsonUtils.fromJsonType(supportMock,
                    new TypeToken<Map<String, ApiBlock>>() {
                    }.getType());
        }
        if(!TextUtils.isEmpty(rawJson)) {
            LogUtils.debug("response", rawJson);
            ApiError error;
            try {
                error = GsonUtils.fromJson(rawJson, ApiError.class);
                // A null ApiError ends processing silently: neither success, error nor onComplete
                // is called.
                if(error == null) {
                    return;
                }
            } catch (JsonParseException e) {
                HandlerExceptionUtils.handleException(e);
                deliverError(e);
                return;
            }
            // 先看有无全局处理器
            if("200".equals(error.err_code) && sConfig.isErrorRedirectEnabled()) {
                CodeData codeData = GsonUtils.fromJsonSafe(rawJson, CodeData.class);
                if(codeData.mErrorData != null) {
                    reSendRequest = this;
                    reSendRequest.isFinished = true;
                    reSendRequest.requestSetNull = false;

                    // A configured ErrorHandler that returns true takes over; otherwise the dialog
                    // message is sent after removing any not-yet-handled one, so a quick repeat
                    // does not open two dialogs.
                    if(sConfig.getErrorHandler() != null && sConfig.getErrorHandler().handleError(codeData.mErrorData)) {
                        return;
                    }
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = codeData.mErrorData;

                    handler.removeMessages(0);
                    handler.sendMessage(msg);
                    return;
                }
            }
            // 若没有被全局处理器处理，则自己处理
            Context context = mContextRef != null && mContextRef.get() != null ? mContextRef.get() : AppGlobals.getTopActivity();
            if(context != null && ResponseVerifyManager.verify(rawJson, error, context)) {
                return;
            }

            // 若没有校验工作或者未被处理，则进行自己的分发工作
            if(!TextUtils.isEmpty(error.err_code)) {
                deliverError(error);
            } else {
                try {
                    JsonElement element = null;

                    // Tree parsing failures are swallowed so jsonParse can retry from the raw
                    // string.
                    try {
                        element = new JsonParser().parse(rawJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // merge request
                    if(!TextUtils.isEmpty(mMergeRequestTag) && MergeRequestManager.pendingMerges.containsKey(mMergeRequestTag)) {
                        deliverMergeResponse(rawJson);
                    } else {
                        deliverResponse(jsonParse(element, rawJson), rawJson);
                    }
                    try {
                        // Outer UT handling is submitted to the shared executor after delivery,
                        // with the context cast to Activity; the catch below covers submission
                        // only, not the task's own run.
                        ThreadPools.getCommonExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                ViewBindHelper.processOuterUt((Activity) (mContextRef != null && mContextRef.get() != null ?
                                        mContextRef.get() : AppGlobals.getTopActivity()), rawJson);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        deliverError(e);
                    }
                    // A uni_router_action anywhere in the raw text triggers routing with the
                    // context chosen above.
                    if(rawJson.contains("uni_router_action")) {
                        UniRouterHelper.route(context, rawJson);
                    }
                } catch (JsonParseException e) {
                    HandlerExceptionUtils.handleException(e);
                    deliverError(e);
                }
            }
        }
    }

    /**
     * For callers that already hold a result; a list-show listener then receives null from
     * onShowMessage.
     */
    public void deliverResponse(T response) {
        deliverResponse(response, null);
    }

    /**
     * onSuccess, then onShowMessage with the raw JSON for list-show listeners, then onComplete; an
     * exception from any callback is logged with the cache key and stops the rest, so onComplete
     * can be skipped.
     */
    @SuppressWarnings("unchecked")
    private void deliverResponse(T result, String rawString) {

        try {
            if(mRequestListener != null) {
                mRequestListener.onSuccess(result);
                if(mRequestListener instanceof ApiListshowRequestListener) {
                    ((ApiListshowRequestListener) mRequestListener).onShowMessage(rawString);
                }
            }
            if(mRequestListener != null) {
                mRequestListener.onComplete();
            }
        } catch (Exception e) {
            CommonUtils.logAnalyse(getCacheKey() + " " + e.getLocalizedMessage());
            HandlerExceptionUtils.handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * onError then onComplete, with listener exceptions logged against the cache key; once
     * finish() has cleared the listener nothing is called.
     */
    @Override
    public void deliverError(Exception error) {
        try {
            if (mRequestListener != null) {
                mRequestListener.onError(error);
            }
            if(mRequestListener != null) {
                mRequestListener.onComplete();
            }
        } catch (Exception e) {
            CommonUtils.logAnalyse(getCacheKey() + " " + e.getLocalizedMessage());
            HandlerExceptionUtils.handleException(e);
        }
    }

    /**
     * Merge-capable subclasses override this; the default drops the response without calling the
     * listener.
     */
    public void deliverMergeResponse(String json) {
        // overwrite me
    }

    /**
     * 默认实现直接把json解析为T
     *
     */
    protected T jsonParse(String rawJson) {
        // When T is String the raw text is returned unparsed; otherwise Gson parses it into
        // getType().
        if (getType() == String.class) {
            return (T) rawJson;
        }
        return GsonUtils.fromJsonType(rawJson, getType());
    }

    /**
     * Parses the tree built in deliverResponse, or falls back to the raw string when that parse
     * failed.
     */
    protected T jsonParse(JsonElement json, String rawJson) {
        if(json == null) {
            return jsonParse(rawJson);
        } else {
            if (getType() == String.class) {
                return (T) rawJson;
            }
            return GsonUtils.fromJsonElement(json, getType());
        }
    }


    /**
     * 返回T的类型
     * 利用type做gson解析
     *
     */
    public Type getType() {
        // Reads T from the direct superclass of the runtime class: class FooRequest extends
        // BaseApiRequest<Foo> gives Foo, but a plain new BaseApiRequest<Foo>() sees the
        // non-generic NetRequest and throws, and so does a subclass of FooRequest, which sees
        // FooRequest.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class<?>) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return parameterized.getActualTypeArguments()[0];
    }

    @Override
    public String getLoadingText() {
        return "加载中...";
    }

    @Override
    public int getLoadingType() {
        return mLoadingType;
    }

    @Override
    public void setLoadingType(int type) {
        mLoadingType = type;
    }

    public void setCallBackAnnotation(String callbackAnnotation) {
        this.mAnnotationName = callbackAnnotation;
    }

    @Override
    public String getCallBackAnnotation() {
        // Falls back to the runtime class's simple name.
        if (TextUtils.isEmpty(mAnnotationName)) {
            return getClass().getSimpleName();
        }
        return mAnnotationName;
    }

    @Override
    public void finish() {
        // Normally clears the listener; it is kept while the request is parked for verification.
        if(requestSetNull) {
            mRequestListener = null;
        }
        super.finish();
    }

    @Override
    public BaseApiRequest setRequestListener(ApiRequestListener<T> listener) {
        mRequestListener = listener;
        return this;
    }

    @Override
    public ApiRequestListener getRequestListener() {
        return mRequestListener;
    }

    /**
     * On when the remote not-modified switch is positive.
     */
    @Override
    public boolean notModifiedCacheEnable() {
        return HBConfigManager.getInstance().getNotModifySwitch() > 0;
    }

    /**
     * Same string as the cache key and the okhttp tag.
     */
    @Override
    public String getTag() {
        return getCacheKey();
    }

    /**
     * Blocking call on the current thread that parses a successful body straight into T; it skips
     * the listener and the error-code, verification and merge handling of deliverResponse, and
     * returns null on failure or on an IOException while reading.
     */
    public T execute(){
        Response response = NetClient.executeSync(this);
        if (response != null && response.isSuccessful()) {
            try {
                return jsonParse(response.body().string());
            } catch (IOException ignored) {
            }
        } else if (response != null) {
            response.close();
        }
        return null;
    }

    /**
     * Subclasses override to return their REST endpoint; the default is the bare host, and this
     * value also seeds the REST cache key.
     */
    protected String getRestUrl(){
        return REST_HOST;
    }

    /**
     * Hooks read while building and delivering requests: gateway URL, signing, session, user id,
     * app name for User-Agent, and verification handling.
     */
    public interface BaseApiConfig {
        String getGatewayUrl();

        String signParams(String sign);

        String getSessionId();

        int getUserId();

        String getAppName();

        boolean isErrorRedirectEnabled();

        ErrorHandler getErrorHandler();
    }

    /**
     * Returning true claims a verification challenge and skips the built-in dialog.
     */
    public interface ErrorHandler {
        boolean handleError(ErrorData errorData);
    }

    /**
     * Replaces the process-wide config; requests whose URL is already cached keep what the old
     * config produced.
     */
    public static void setBaseApiConfig(BaseApiConfig config) {
        sConfig = config;
    }

    public static BaseApiConfig getConfig() {
        return sConfig;
    }

    // 用于记忆ip
    public static String getIP(String innerDNS) {
        // Returns null for a name not in host2IP.
        return host2IP.get(innerDNS);
    }
}
