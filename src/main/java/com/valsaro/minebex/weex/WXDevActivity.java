/*
 * Loads a Weex page from the launch url and falls back to a web view, or to a retry screen, when
 * Weex is turned off, the request fails or rendering throws before its first success. onCreate
 * runs initData, initView and renderPage in that order, and mRenderSuccess controls whether
 * loading and errors still affect what the user sees. Hybrid lifecycle listeners are kept in a map
 * keyed by class name, and back presses, resume, share events, activity results and permission
 * results are forwarded to the ones that implement each callback. An image pick for a file chooser
 * is delivered back through mUploadMessage.
 */
package com.valsaro.minebex.weex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.event.ShareChannel;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.model.WeexGlobalEvent;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.util.WeexDowngradeTracker;
import com.valsaro.minebex.util.WeexUrlUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.weex.utils.WeexAnalyser;
import com.taobao.weex.WXSDKInstance;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WXDevActivity extends BaseWXNavBarControlActivity implements LifeCycleListener {

    @IdTag("url")
    protected String mUrl;

    @IdTag("fallback_url")
    protected String mSpareUrl;

    /**
     * Keyed by the listener's class name, so only one listener per class is kept and adding
     * another instance of that class replaces the first. Created on first addListener; null until
     * then.
     */
    private Map<String, LifeCycle> listeners;

    protected EmptyView mLoadingView;

    /**
     * False until the first render success and reset on redirect; while false, loading is shown
     * and exceptions cause a fallback.
     */
    private boolean mRenderSuccess;

    /**
     * Request code for the image pick; onActivityResult matches it to deliver mUploadMessage.
     */
    protected static final int TYPE_UPLOAD_IMAGE = 123;

    /**
     * Pending file chooser callback, set by openFileChooser and cleared after one delivery.
     */
    protected ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before renderPage because it sets mUrl and mSpareUrl. initView must
        // too, since renderPage calls mLoadingView.
        initData();
        initView();
        renderPage();
        // The check keeps a second onCreate path from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        setContainer((ViewGroup) findViewById(R.id.fl_container));
        mLoadingView = (EmptyView) findViewById(R.id.lv_lodingview);
    }

    @Override
    public String getWeexUrl() {
        return mUrl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The old instance is destroyed and its views removed before rendering again, so two renders
     * never share the container.
     */
    @Override
    public void hybridRefresh() {
        // 销毁正在渲染的容器，重新渲染
        if (mInstance != null) {
            mInstance.destroy();
            mInstance = null;
        }
        if (mContainer != null){
            mContainer.removeAllViews();
        }
        renderPage();
    }

    @Override
    public void onBackPressed() {
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                // The first OnCloseListener that returns false cancels the back press and stops
                // the loop. Iteration order follows the HashMap, so it is not fixed.
                if (entry.getValue() instanceof LifeCycle.OnCloseListener
                        && !((LifeCycle.OnCloseListener) entry.getValue()).onClose(this)){
                    return;
                }
                // 关闭当前页面由监听者控制，返回 true 再关闭
            }
        }
        super.onBackPressed();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without a url there is nothing to load, so the activity finishes.
        if (bundle == null || !bundle.containsKey("url")){
            finish();
            return;
        }

        mSpareUrl = WeexUrlUtils.getWeexFallbackUrl(bundle);
        mUrl = bundle.getString("url");
    }

    private void renderPage() {
        // APP兜底策略
        WeexConfig weexConfig = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        // Any non-zero mDisableWeex in the remote config skips Weex entirely.
        if (weexConfig != null && weexConfig.mDisableWeex != 0) {
            // 兜底
            jumpToWebView();
        } else {
            // 正常渲染
            mLoadingView.resetAsFetching();
            renderPageByUrl(mUrl, mSpareUrl);
        }
    }

    @Override
    protected void onRedirectStart(String url) {
        super.onRedirectStart(url);
        // The redirect target replaces mUrl, so later refreshes, reports and error events use the
        // new address. Clearing mRenderSuccess puts loading and fallback handling back in effect.
        mUrl = url;
        mLoadingView.resetAsFetching();
        mRenderSuccess = false;
    }

    @Override
    protected void onRequestError() {
        jumpToWebView();
    }

    private void jumpToWebView() {
        // With no fallback url the loading view becomes a failed state whose click retries through
        // hybridRefresh. Otherwise the fallback opens in the web view route and this activity
        // closes.
        if (TextUtils.isEmpty(mSpareUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.resetAsFailed(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hybridRefresh();
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", mSpareUrl);
            HBRouter.open(mContext, "minebex://bb/base/webview", bundle);
            finish();
        }
    }

    @Override
    protected void onLoadingState() {
        // Later loading states after a successful render don't cover the page again.
        if (!mRenderSuccess) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mRenderSuccess = true;
        mLoadingView.setVisibility(View.GONE);
        performanceDataMap(instance, mUrl);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // An empty id is reported when no instance exists yet.
        WeexAnalyser.collectException(mInstance == null ? "" : mInstance.getInstanceId(), msg, errCode);
        // Errors after a successful render are still collected but don't replace the page.
        if (!mRenderSuccess) {
            jumpToWebView();
            WeexDowngradeTracker.reportDowngrade("e_name", "Weex容器_降级", "url", mUrl, "err_code", errCode, "err_msg", msg);
        }

        // The error is also sent as the global event perf_weex_error to the instance that raised
        // it, with the url, code and message.
        if (instance != null){
            Map<String, Object> errMap = new HashMap<>();
            errMap.put("url", mUrl);
            errMap.put("err_code", errCode);
            errMap.put("err_msg", msg);
            instance.fireGlobalEventCallback("perf_weex_error", errMap);
        }
    }

    @Override
    public void addListener(LifeCycle listener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(getKey(listener), listener);
    }

    private String getKey(LifeCycle listener) {
        return listener.getClass().getName();
    }

    @Override
    public void removeListener(final LifeCycle listener) {
        if (listeners == null) {
            return;
        }
        // Removal is posted to the main looper, so the map is not changed while one of the loops
        // here is going through it, for example from inside an onClose callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(getKey(listener));
            }
        });
    }

    @Override
    public void removeAllSpecifyListener(Class clz) {
        if (listeners == null) {
            return;
        }
        Iterator<Map.Entry<String, LifeCycle>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()){
            LifeCycle listener = iterator.next().getValue();
            // Matches the exact class only, not subclasses; the iterator's remove lets entries go
            // during the loop, and this runs at once, unlike removeListener.
            if (listener.getClass().equals(clz)){
                iterator.remove();
            }
        }
    }

    @Override
    public void disablePullToRefresh() {
    }

    @Override
    public void enablePullToRefresh() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnResumeListener)
                    ((LifeCycle.OnResumeListener) entry.getValue()).onResume(this);
            }
        }
    }

    public void onEventMainThread(ShareChannel event) {
        // Only events with type 0 notify share listeners, and they always get true.
        if (event.type == 0) {
            if (listeners != null) {
                for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()){
                    if (entry.getValue() instanceof LifeCycle.OnShareListener) {
                        ((LifeCycle.OnShareListener) entry.getValue()).shareSuccess(true);
                    }
                }
            }
        }
    }

    public void onEventMainThread(WeexGlobalEvent event) {
        // Events without a name are dropped, and null extras become an empty map so the page
        // always gets a map. Nothing is sent if no instance exists.
        if (event == null || TextUtils.isEmpty(event.name)) {
            return;
        }
        if (event.extras == null) {
            event.extras = new HashMap<>();
        }
        if (mInstance != null) {
            mInstance.fireGlobalEventCallback(event.name, event.extras);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners see every result first, including the image pick below.
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()){
                if (entry.getValue() instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) entry.getValue()).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        if (requestCode == TYPE_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picked path comes from the pick_extra_out extra. It is delivered only when
                // both it and a pending callback exist, and the callback is then cleared so it
                // fires once.
                String imagePath = data.getStringExtra("pick_extra_out");
                if (mUploadMessage != null && !TextUtils.isEmpty(imagePath)) {
                    mUploadMessage.onReceiveValue(Uri.parse(imagePath));
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == TYPE_UPLOAD_IMAGE && mUploadMessage != null) {
            // A cancelled pick answers the pending callback with null.
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void showLoading(String text) {
        showLoadingDialog(text);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        getPicture();
    }

    protected void getPicture() {
        // The implicit pick action is limited to this app's own package, so only an activity
        // inside the app can answer it.
        Intent intent = new Intent("com.valsaro.minebex.action.pick");
        intent.setPackage(getPackageName());
        startActivityForResult(intent, TYPE_UPLOAD_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to every listener that implements the permissions
        // callback.
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) entry.getValue()).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
