/*
 * Fragment counterpart of the activity base. It fetches a Weex bundle with GetJsCodeUtils,
 * validates it, and renders it through a NoLeakHandler message, taking init data, the cache flag
 * and page params from the fragment arguments instead of intent extras. Render and
 * instance-creation calls are wrapped so that SDK exceptions are printed, and a failed render of
 * fetched code also reaches onRequestError. Weex resume also
 * follows visibility: onResume and onHiddenChanged resume only while the fragment is shown.
 * Pending messages are cleared in onDestroyView and the instance is destroyed in onDestroy.
 * setContainer must run before the first getWXInstance call.
 */
package com.valsaro.minebex.weex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.weex.listener.OnLoadJsCodeListener;
import com.valsaro.minebex.weex.utils.GetJsCodeUtils;
import com.valsaro.minebex.weex.utils.JsCodeCheckUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.devtools.event.JSSourceRequestEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDevFragment extends BaseFragment implements NoLeakHandler.MessageHandler,IWXRenderListener{

    /**
     * Passed as the page name to every render call.
     */
    private static final String TAG = "AbstractDevActivity";

    /**
     * Weex实例
     */
    protected WXSDKInstance mInstance;
    //暂存Weex的Js代码
    protected String mJsCode;
    protected ViewGroup mContainer;
    //使用本地和远端JS交互数据
    protected HashMap<String, Object> mConfigMap = new HashMap();
    //用于从外部获取Weex初始化数据
    protected String mJsonInitData = null;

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
     * Render and error messages are posted here and handled in handleMessage. Pending messages are
     * cleared in onDestroyView.
     */
    private Handler handler = new NoLeakHandler(this);
    protected long mNetWorkTime;
    // Set in onDestroyView and cleared when a new container is set.
    private boolean mViewDestroyed;


    protected int model;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //当前Weex按定制时是否使用缓存
        try {
            // Both reads share one try block. With null arguments, getString throws and both
            // fields keep their defaults. If only "disable_cache" is missing, the init data is
            // kept and mDisableCache stays 0.
            mJsonInitData = HBRouter.getString(getArguments(), AbstractDevActivity.WEEX_INIT_DATA);
            mDisableCache =  Integer.parseInt(getArguments().getString("disable_cache"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * 通过url渲染页面
     */
    protected void renderPageByUrl(final String url, String spareUrl) {

        mNetWorkTime = 0;
        GetJsCodeUtils.getJsCode(url, mDisableCache, new OnLoadJsCodeListener() {

            @Override
            public void onStart() {
                onLoadingState();
                // Start time. onSuccess or onError replaces it with the elapsed milliseconds.
                mNetWorkTime = System.currentTimeMillis();
            }

            @Override
            public void onSuccess(String jsCode, boolean cache) {
                mNetWorkTime = System.currentTimeMillis() - mNetWorkTime;
                if(cache) {
                    model = 1;
                }
                handleJsCode(url, jsCode);
            }

            @Override
            public void onError() {
                mNetWorkTime = System.currentTimeMillis() - mNetWorkTime;
                // Errors go through the handler so that onRequestError runs from handleMessage.
                handler.sendEmptyMessage(MESSAGE_JS_CODE_ERROR);
            }
        });
        /**
         * 对Weex相关生命周期做补充处理
         */
        try {
            // Creates the instance before the code arrives. A failure here, for example with no
            // container or no attached activity, is printed and the fetch continues.
            getWXInstance().onActivityCreate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handleJsCode(String url, String jsCode) {
        if (!JsCodeCheckUtils.isCompliant(url, jsCode)) {
            handler.sendEmptyMessage(MESSAGE_JS_CODE_ERROR);
            return;
        }
        this.mJsCode = jsCode;
        mConfigMap.put("bundleUrl", url);
        // Every argument is copied into pageParams for the JS side.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            Map params = new HashMap<>();
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
            mConfigMap.put("pageParams", params);
        }
        // Deferred render. handleMessage reads mJsCode, so it is assigned first.
        handler.sendEmptyMessage(MESSAGE_JS_CODE_RENDER);
        if (WXEnvironment.sDebugServerConnectable) {
            JSSourceRequestEvent requestEvent = new JSSourceRequestEvent(url, mJsCode);
            EventBus.getDefault().post(requestEvent);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_JS_CODE_RENDER:
                if (mViewDestroyed) {
                    break;
                }
                try {
                    // A render exception is printed and reported through onRequestError.
                    getWXInstance().render(TAG, mJsCode, mConfigMap, mJsonInitData, WXRenderStrategy.APPEND_ASYNC);
                }catch (Exception e){
                    e.printStackTrace();
                    onRequestError();
                }
                break;
            case MESSAGE_JS_CODE_ERROR:
                onRequestError();
                break;
            default:
                break;

        }
    }

    /**
     * Renders the given code at once, without the compliance check or the handler. mJsCode is not
     * updated.
     */
    protected void renderPageByCache(String url, String spareUrl, String jsCode) {
        onLoadingState();
        mConfigMap.put("bundleUrl", url);
        mConfigMap.put("spareUrl", spareUrl);
        try {
            getWXInstance().render(TAG, jsCode, mConfigMap, mJsonInitData, WXRenderStrategy.APPEND_ASYNC);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected abstract void onLoadingState();

    protected abstract void onRequestError();

    protected void setContainer(ViewGroup container) {
        mContainer = container;
        mViewDestroyed = false;
    }

    protected String getJsCode() {
        return mJsCode;
    }

    public WXSDKInstance getWXInstance() {
        if (mInstance == null) {
            // Uses getActivity(), so this must run while the fragment is attached.
            mInstance = new WXSDKInstance(getActivity());
            mInstance.registerRenderListener(this);
            RenderContainer container = new RenderContainer(getActivity());
            mContainer.addView(container);
            mInstance.setRenderContainer(container);
        }
        return mInstance;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hidden = isHidden();
        // A hidden fragment does not resume Weex here. onHiddenChanged handles the resume once it
        // is shown.
        if(mInstance != null && hidden==false) {
            mInstance.onActivityResume();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible resumes the instance. Becoming hidden does not pause it here.
        if(mInstance != null && hidden==false) {
            mInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        // Weex is paused and stopped before super, the reverse of start and resume.
        if(mInstance != null) {
            mInstance.onActivityPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if(mInstance != null) {
            mInstance.onActivityStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Pending messages are dropped with the view, so no render reaches a container whose
            // view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        mViewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(mInstance != null) {
            // The instance is destroyed here, later than onDestroyView. The container is then
            // emptied.
            mInstance.onActivityDestroy();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Left empty, so this class never adds the rendered root view to mContainer.
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {

    }



}
