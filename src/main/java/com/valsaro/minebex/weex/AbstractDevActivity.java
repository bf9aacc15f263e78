/*
 * Base activity that downloads a Weex JS bundle for a URL, checks it, and renders it into a
 * container supplied by the subclass, while passing activity lifecycle events on to the Weex
 * instance. renderPageByUrl asks GetJsCodeUtils for the code. Its listener records the elapsed
 * network time and whether the code came from cache. handleJsCode then fills the config map and
 * posts a render message, or it posts an error message that reaches the subclass through
 * onRequestError. getWXInstance creates the WXSDKInstance lazily, and onDestroy or redirect tears
 * it down. Subclasses must call setContainer before any render, because the instance attaches its
 * RenderContainer to mContainer.
 */
package com.valsaro.minebex.weex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.activity.WebBaseActivity;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.communication.RegisterManager;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.weex.listener.IPageRedirect;
import com.valsaro.minebex.weex.listener.OnLoadJsCodeListener;
import com.valsaro.minebex.weex.utils.GetJsCodeUtils;
import com.valsaro.minebex.weex.utils.JsCodeCheckUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXPerformance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.devtools.event.JSSourceRequestEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDevActivity extends WebBaseActivity implements NoLeakHandler.MessageHandler, IPageRedirect, IWXRenderListener{

    /**
     * Passed as the page name to every render call.
     */
    private static final String TAG = "AbstractDevActivity";
    /**
     * Intent extra key that setBackground reads and parses as a color.
     */
    private static final String BACKGROUND_COLOR = "bg_color";

    /**
     * Weex实例
     */
    protected WXSDKInstance mInstance;
    //暂存Weex的Js代码
    private String mJsCode;
    protected ViewGroup mContainer;
    //使用本地和远端JS交互数据
    private HashMap<String, Object> mConfigMap = new HashMap();
    //用于从外部获取Weex初始化数据
    private String mJsonInitData = null;

    //Weex备用链接URL
    public static final String WEEX_SPARE_URL = "fallback_url";
    /**
     * Intent extra key that getWeexUrl reads.
     */
    public static final String WEEX_URL = "url";
    //Weex初始化数据
    public static final String WEEX_INIT_DATA = "init_data";

    /**
     * Weex页面是否禁用缓存
     * 使用1禁用，使用0开启缓存
     */
    protected int mDisableCache;

    /**
     * Handler Message弱引用 消息类型定义
     */
    public static final int MESSAGE_JS_CODE_RENDER = 0;
    public static final int MESSAGE_JS_CODE_ERROR = 1;
    /**
     * Both message constants are posted here, and their handling arrives in handleMessage.
     * onDestroy and redirect clear any pending messages.
     */
    private Handler handler = new NoLeakHandler(this);
    /**
     * When true, the next onViewAppear of the instance is swallowed once and the flag is reset, so
     * the appear after that goes through.
     */
    protected boolean mNotViewAppear = false;
    /**
     * Holds the start timestamp between onStart and the result, then the elapsed milliseconds. A
     * value of 0 means nothing was measured, and performanceDataMap then leaves the Weex
     * networkTime as it is.
     */
    protected long mNetWorkTime;

    /**
     * Is 1 when the latest successful load reported a cache hit, otherwise 0. It is reported as "cache",
     * and it decides whether performanceDataMap adds version fields.
     */
    protected int model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        // Later passed as the JSON init data of each render.
        mJsonInitData = HBRouter.getString(getIntent().getExtras(), WEEX_INIT_DATA);
        //当前Weex按定制时是否使用缓存
        try{
            // If the extra is missing or not a number, for example "abc", parseInt throws. The
            // exception is caught and mDisableCache keeps its default of 0.
            String s = getIntent().getStringExtra("disable_cache");
            mDisableCache = Integer.parseInt(s);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The screen is kept on only in debuggable builds that can reach the Weex debug
            // server.
            if (DeviceInfo.isDebuggable() && WXEnvironment.sDebugServerConnectable) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过url渲染页面
     */
    protected void renderPageByUrl(final String url, final String spareUrl) {
        // Reset so that a failed or unstarted load never reports the duration of an earlier one.
        mNetWorkTime = 0;
        GetJsCodeUtils.getJsCode(url, mDisableCache, new OnLoadJsCodeListener() {

            @Override
            public void onStart() {
                onLoadingState();
                // Stores the start time. onSuccess or onError turns it into a duration: a start at
                // 1000 and a success at 1350 give 350 ms.
                mNetWorkTime = System.currentTimeMillis();
            }

            @Override
            public void onSuccess(String jsCode, boolean cache) {
                mNetWorkTime = System.currentTimeMillis() - mNetWorkTime;
                model = cache ? 1 : 0;
                handleJsCode(url, jsCode);
            }

            @Override
            public void onError() {
                mNetWorkTime = System.currentTimeMillis() - mNetWorkTime;
                // Errors go through the handler just as renders do, so onRequestError always runs
                // from handleMessage.
                handler.sendEmptyMessage(MESSAGE_JS_CODE_ERROR);
            }
        });
        /**
         * 对Weex相关生命周期做补充处理
         */
        getWXInstance().onActivityCreate();
    }

    private void handleJsCode(String url, String jsCode) {
        // Code that fails the check is treated like a network failure, and mJsCode and mConfigMap
        // are left unchanged.
        if (!JsCodeCheckUtils.isCompliant(url, jsCode)) {
            handler.sendEmptyMessage(MESSAGE_JS_CODE_ERROR);
            return;
        }
        this.mJsCode = jsCode;
        mConfigMap.put("bundleUrl", url);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            Map params = new HashMap<>();
            // Every intent extra, including url and init_data, is copied into pageParams so the JS
            // side can read it.
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
            mConfigMap.put("pageParams", params);
        }
        // The render is deferred through the handler. mJsCode must be stored first because
        // handleMessage reads the field and not a message argument.
        handler.sendEmptyMessage(MESSAGE_JS_CODE_RENDER);
        // Only when the debug server is reachable is the loaded source sent out as a
        // JSSourceRequestEvent.
        if (WXEnvironment.sDebugServerConnectable) {
            JSSourceRequestEvent requestEvent = new JSSourceRequestEvent(url, mJsCode);
            EventBus.getDefault().post(requestEvent);
        }

    }

    protected void performanceDataMap(WXSDKInstance instance, String mUrl) {
        WXPerformance wxPerformance = null;
        try {
            // Reads the private mWXPerformance field by reflection from getWXInstance(), not from
            // the instance parameter. If the field is missing or the read fails, the whole first
            // event is skipped by the catch.
            Field mWXIFlexInstance = WXSDKInstance.class.getDeclaredField("mWXPerformance");
            mWXIFlexInstance.setAccessible(true);
            wxPerformance = (WXPerformance) mWXIFlexInstance.get(getWXInstance());
            long networkTime = mNetWorkTime;
            // The Weex figure is overwritten only when this class actually measured a fetch.
            if (networkTime != 0) {
                wxPerformance.networkTime = networkTime;
            }
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("url", mUrl);
            PageInfo pageInfo = PageSessionTracker.getInstance().getCurrentPage();
            if (pageInfo != null) {
                // biz_id is copied from the params of the currently tracked page only when that
                // page exists and carries the key.
                if (pageInfo.params.get("biz_id") != null) {
                    dataMap.put("biz_id", pageInfo.params.get("biz_id"));
                }
            }
            if (wxPerformance != null) {
                dataMap.putAll(wxPerformance.getMeasureMap());
            }
            Analyser.getInstance().trackEvent("perf_weex_performance", dataMap);
            if (instance != null) {
                // The same map is fired as a global event to the JS of the instance that was
                // passed in, when there is one.
                instance.fireGlobalEventCallback("perf_weex_performance", dataMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WeexConfig weexConfig = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        // The second event is sent only when the remote config sets mLogEnable to exactly 1.
        if(weexConfig !=null && weexConfig.mLogEnable == 1){
            Map<String, Object> dataMap = new HashMap<>();
            // Strips the query, so "page.js?id=3" becomes "page.js". The result is the key for the
            // mapping lookup. The change is local and does not affect the caller.
            if(mUrl.contains("?")){
                mUrl = mUrl.substring(0,mUrl.indexOf("?"));
            }
            dataMap.put("url",mUrl);
            // For cache hits, the mapping version and the per-URL package version are added. The
            // package version is skipped when the URL has no mapping entry.
            if(model == 1){
                dataMap.put("version", WebCacheUtils.getRegroupMapping().getString("version"));
                JSONObject jsonObjectConfig = WebCacheUtils.getRegroupMapping().getJSONObject(mUrl);
                if(jsonObjectConfig != null){
                    dataMap.put("package_version", jsonObjectConfig.getString("version"));
                }

            }
            dataMap.put("cache", model);
            dataMap.put("time", mNetWorkTime);
            Analyser.getInstance().trackEvent("perf_apd_performance", dataMap);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_JS_CODE_RENDER:
                // Renders the stored code asynchronously with the config map and init data built
                // earlier.
                getWXInstance().render(TAG, mJsCode, mConfigMap, mJsonInitData, WXRenderStrategy.APPEND_ASYNC);
                break;
            case MESSAGE_JS_CODE_ERROR:
                onRequestError();
                break;
            default:
                break;

        }
    }

    /**
     * Renders the given code at once, with no compliance check and no handler round trip, and also
     * adds spareUrl. Neither mJsCode nor mNetWorkTime is updated here.
     */
    protected void renderPageByCache(String url, String spareUrl, String jsCode) {
        onLoadingState();
        mConfigMap.put("bundleUrl", url);
        mConfigMap.put("spareUrl", spareUrl);
        getWXInstance().render(TAG, jsCode, mConfigMap, mJsonInitData, WXRenderStrategy.APPEND_ASYNC);
    }

    protected abstract void onLoadingState();

    protected abstract void onRequestError();

    protected void setContainer(ViewGroup container) {
        mContainer = container;
        setBackground();
    }

    private void setBackground() {
        if (mContainer == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // Color.parseColor accepts values such as "#FF8800". An invalid string throws, the
        // exception is caught below, and the container keeps its current background.
        String backgroundColor = bundle.getString(BACKGROUND_COLOR, "");
        if (TextUtils.isEmpty(backgroundColor)) {
            return;
        }
        try {
            mContainer.setBackgroundColor(Color.parseColor(backgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getJsCode() {
        return mJsCode;
    }

    public String getWeexUrl(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            return "";
        }
        // Returns "" when there are no extras, and null when extras exist but hold no url key.
        return bundle.getString(WEEX_URL);
    }

    public WXSDKInstance getWXInstance() {
        if (mInstance == null) {
            // Anonymous subclass so that mNotViewAppear can suppress a single onViewAppear.
            mInstance = new WXSDKInstance(this){
                @Override
                public void onViewAppear() {
                    if(mNotViewAppear){
                        mNotViewAppear = false;
                    }else {
                        super.onViewAppear();
                    }
                }
            };
            mInstance.registerRenderListener(this);
            RenderContainer container = new RenderContainer(this);
            // This empty RenderContainer is only a placeholder. onViewCreated later replaces the
            // container's children with the rendered root view.
            mContainer.addView(container);
            mInstance.setRenderContainer(container);
        }
        return mInstance;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lifecycle forwards check for null because the instance exists only after the first
        // getWXInstance call.
        if(mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        if(mInstance!=null) {
            // The id is unregistered before the instance is destroyed, while getInstanceId is
            // still valid.
            RegisterManager.getInstance().unregisterId(mInstance.getInstanceId());
            mInstance.onActivityDestroy();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (handler != null) {
            // Drops queued render or error messages so none of them runs after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Clears the placeholder RenderContainer so that only the rendered root view remains.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {


    }

    @Override
    public void redirect(String redirectURL) {
        if(mInstance != null) {
            RegisterManager.getInstance().unregisterId(mInstance.getInstanceId());
            mInstance.onActivityDestroy();
            // Setting the field to null makes renderPageByUrl build a new instance and a new
            // RenderContainer for the redirect URL.
            mInstance = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        onRedirectStart(redirectURL);
        // A redirect renders with no spare URL.
        renderPageByUrl(redirectURL, null);
    }

    /**
     * Hook that runs after teardown and before the new fetch. It does nothing by default.
     */
    protected void onRedirectStart(String redirectUrl) {

    }

    /**
     * Called when a hardware key is released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it returned, and any additional data from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
