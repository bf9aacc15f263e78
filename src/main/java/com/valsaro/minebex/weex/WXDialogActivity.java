/*
 * Shows a Weex page inside a dialog-styled activity whose dim amount, content size, gravity and
 * outside-tap behaviour come from intent extras. onCreate applies the dim first. initData then
 * reads the extras and sizes the content box through initView, and renderPage either renders the
 * Weex URL or, when remote config disables Weex, takes the fallback path in jumpToWebView. The
 * content box stays invisible until the first successful render. A render exception before that
 * point opens the fallback URL as a web page or shows a retry view. Registered LifeCycle
 * listeners, at most one per class, receive the resume, share, activity-result, permission and
 * close callbacks this activity forwards.
 */
package com.valsaro.minebex.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.event.ShareChannel;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.util.WeexDowngradeTracker;
import com.valsaro.minebex.utils.StatusBarUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.weex.utils.WeexAnalyser;
import com.taobao.weex.WXSDKInstance;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Weex链接在Dialog中打开，可通过Intent传递自定义参数以控制Dialog的效果
 * gravity/content_width/content_height/alpha/url
 */
public class WXDialogActivity extends AbstractDevActivity implements LifeCycleListener, HybridContextListener {

    /**
     * Intent extra keys. Each may arrive as a typed value or as a string, and the parsing below
     * accepts both forms.
     */
    private static final String DIALOG_URL = "url";
    private static final String DIALOG_SPARE_URL = "fallback_url";
    private static final String GRAVITY = "gravity";
    private static final String ALPHA = "alpha";
    private static final String CONTENT_WIDTH = "content_width";
    private static final String CONTENT_HEIGHT = "content_height";
    private static final String FINISH_ON_TOUCH_OUT = "finish_click_out";
    /**
     * Design width in units. content_width and content_height are measured against a 750-unit-wide
     * screen and scaled to the real screen width.
     */
    public static final int FULL_WINDOW_WIDTH = 750;
    /**
     * Dim behind the dialog when the alpha extra is absent.
     */
    public static final float DEFAULT_ALPHA = 0.7f;

    private ViewGroup contentView;
    /**
     * Keyed by listener class name, so registering a second listener of the same class replaces
     * the first one.
     */
    private Map<String, LifeCycle> listeners;

    /**
     * 点击空白区域是否finish
     */
    private boolean mFinishClickOut;

    /**
     * 是否已渲染成功
     */
    private boolean mRenderSuccess;

    private EmptyView mLoadingView;
    private String mUrl;
    /**
     * Fallback URL opened as a web page when Weex cannot render or is switched off.
     */
    private String mSpareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setSwipeBackEnable(false);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();

        Bundle bundle = getIntent().getExtras();
        // A non-empty string form of alpha wins. Otherwise a stored float is used unless it is 0,
        // and an empty string with no float keeps 0.7. The result is clamped to 0..1, so "1.5"
        // gives 1 and "-2" gives 0.
        if (bundle != null && bundle.containsKey(ALPHA)) {
            try {
                float alpha = DEFAULT_ALPHA;
                if (!TextUtils.isEmpty(bundle.getString(ALPHA))) {
                    alpha = Float.parseFloat(bundle.getString(ALPHA, "0.7"));
                } else if (bundle.getFloat(ALPHA) != 0) {
                    alpha = bundle.getFloat(ALPHA, DEFAULT_ALPHA);
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                windowParams.dimAmount = alpha;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            windowParams.dimAmount = DEFAULT_ALPHA;
        }

        getWindow().setAttributes(windowParams);
        setContentView(R.layout.activity_weex_dialog);
        StatusBarUtils.setStatusBarStyle(this, 0, true);
        initData();
        if (!isFinishing()) {
            renderPage();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        Bundle args = getIntent().getExtras();
        // Without a url extra there is nothing to render, so the activity closes at once.
        if (args == null || !args.containsKey(DIALOG_URL)) {
            finish();
            return;
        }
        mSpareUrl = args.getString(DIALOG_SPARE_URL);
        mUrl = args.getString(DIALOG_URL);
        // 默认设置为点击空白退出
        mFinishClickOut = true;
        // The extra counts as true if stored as boolean true or as the string "true" or "1". Any
        // other value, such as "false" or "0", turns outside-tap finishing off.
        if (args.containsKey(FINISH_ON_TOUCH_OUT)) {
            mFinishClickOut = args.getBoolean(FINISH_ON_TOUCH_OUT)
                    || TextUtils.equals(args.getString(FINISH_ON_TOUCH_OUT, ""), "true")
                    || TextUtils.equals(args.getString(FINISH_ON_TOUCH_OUT, ""), "1");
        }

        setFinishOnTouchOutside(mFinishClickOut);
        String gravity = args.getString(GRAVITY, "center");
        // Sizes may arrive as ints or strings. A missing or zero int falls back to parsing the
        // string form, and 0 overall means full screen in initView.
        int contentWidth = args.getInt(CONTENT_WIDTH, 0);
        int contentHeight = args.getInt(CONTENT_HEIGHT, 0);
        try {
            if (contentWidth == 0) {
                contentWidth = Integer.parseInt(args.getString(CONTENT_WIDTH, "0"));
            }
            if (contentHeight == 0) {
                contentHeight = Integer.parseInt(args.getString(CONTENT_HEIGHT, "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView(contentWidth, contentHeight, gravity);
    }

    private void initView(int contentWidth, int contentHeight, String gravity) {
        // Taps on the dimmed backdrop close the dialog only when outside-tap finishing is on.
        findViewById(R.id.background_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFinishClickOut) {
                    finish();
                }
            }
        });

        contentView = (ViewGroup) findViewById(R.id.content_view);
        // Kept hidden until onRenderSuccess, so the box never shows before the page has rendered.
        contentView.setVisibility(View.INVISIBLE);
        // The no-op listener makes the content box consume its own clicks, so taps inside the
        // dialog are not treated as backdrop taps.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Both axes scale by screen width. On a 1080-pixel-wide screen, content_width 600 gives
        // 600*1080/750 = 864 px and content_height 400 gives 576 px. A zero size uses the full
        // screen width or height.
        int w = (contentWidth != 0 ? contentWidth * screenWidth / FULL_WINDOW_WIDTH : screenWidth);
        int h = (contentHeight != 0 ? contentHeight * screenWidth / FULL_WINDOW_WIDTH : wm.getDefaultDisplay().getHeight());
        params.width = w;
        params.height = h;

        // Only "top" and "bottom" are recognised. Any other gravity string, including the default
        // "center", centers the content.
        int gra = Gravity.CENTER;
        if (TextUtils.equals(gravity, "top")) {
            gra = Gravity.TOP;
        } else if (TextUtils.equals(gravity, "bottom")) {
            gra = Gravity.BOTTOM;
        }
        params.gravity = gra;
        contentView.setLayoutParams(params);
        setContainer((ViewGroup) findViewById(R.id.fl_container));
        mLoadingView = (EmptyView) findViewById(R.id.lv_lodingview);
    }

    private void renderPage() {
        // A nonzero weex_fallback_enabled_global in remote config skips Weex entirely and goes
        // straight to the fallback path. A missing config renders normally.
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        if (config != null && config.mDisableWeex != 0) {
            jumpToWebView();
        } else {
            mLoadingView.resetAsFetching();
            renderPageByUrl(mUrl, mSpareUrl);
        }
    }

    /**
     * 刷新当前页面
     */
    @Override
    public void hybridRefresh() {
        // Tears down the current instance and its views before rendering again, so a retry starts
        // from an empty container instead of stacking a second page.
        if (mInstance != null) {
            mInstance.destroy();
            mInstance = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        renderPage();
    }

    @Override
    protected void onRequestError() {
        // A failed request closes the dialog instead of showing an error state.
        finish();
    }

    private void jumpToWebView() {
        // With no fallback URL, the loading view switches to a failed state whose retry reruns
        // hybridRefresh. Otherwise the fallback URL is passed under the same url key to the web
        // view route and this dialog closes.
        if (TextUtils.isEmpty(mSpareUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.resetAsFailed(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hybridRefresh();
                }
            });
        } else {
            // 降级到H5页面打开
            Bundle bundle = new Bundle();
            bundle.putString(DIALOG_URL, mSpareUrl);
            HBRouter.open(mContext, "minebex://bb/base/webview", bundle);
            finish();
        }
    }

    @Override
    protected void onLoadingState() {
        // 首次渲染成功后不再显示加载视图
        if (!mRenderSuccess) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Marks the first render as done. After this, loading states no longer show the loader and
        // exceptions no longer trigger the fallback.
        mRenderSuccess = true;
        mLoadingView.setVisibility(View.GONE);
        WXDialogActivity.this.performanceDataMap(instance, mUrl);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Every exception is recorded, with an empty id when no instance exists.
        WeexAnalyser.collectException(mInstance == null ? "" : mInstance.getInstanceId(), msg, errCode);

        // Only errors before the first successful render trigger the fallback and the downgrade
        // event. Later errors leave the rendered page in place.
        if (!mRenderSuccess) {
            jumpToWebView();
            WeexDowngradeTracker.reportDowngrade("e_name", "Weex\u5bb9\u5668_\u964d\u7ea7", "url", mUrl, "err_code", errCode, "err_msg", msg);
        }

        // The error is also reported back to the page as a perf_weex_error global event carrying
        // the url, code and message.
        if (instance != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", mUrl);
            params.put("err_code", errCode);
            params.put("err_msg", msg);
            instance.fireGlobalEventCallback("perf_weex_error", params);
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
        // 移除操作延后到主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This runs after the current main-thread message. A listener that removes itself
                // from inside one of the dispatch loops below therefore does not change the map
                // while it is being iterated.
                listeners.remove(getKey(listener));
            }
        });
    }

    @Override
    public void removeAllSpecifyListener(Class clz) {
        if (listeners == null) {
            return;
        }
        // Matches the exact class only, not subclasses. Removal goes through the iterator so the
        // map can shrink during the walk.
        Iterator<Map.Entry<String, LifeCycle>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            LifeCycle listener = iterator.next().getValue();
            if (listener.getClass().equals(clz)) {
                iterator.remove();
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle hook walks every listener and calls only those implementing the matching
        // LifeCycle sub-interface.
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> item : listeners.entrySet()) {
                if (item.getValue() instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) item.getValue()).onResume(this);
                }
            }
        }
    }

    @Override
    public void setMenuGroupVisible(boolean visible) {

    }

    @Override
    protected void onPause() {
        mNotViewAppear = true;
        super.onPause();
    }

    @Override
    public void disablePullToRefresh() {

    }

    @Override
    public void enablePullToRefresh() {

    }

    @Override
    public void showCustomMenuItem(String title, View.OnClickListener customMenuItemOnClickLister) {

    }

    public void onEventMainThread(ShareChannel shareEvent) {
        // Share type 0 is reported to share listeners as a success. Other types are ignored.
        if (shareEvent.type == 0) {
            if (listeners != null) {
                for (Map.Entry<String, LifeCycle> item : listeners.entrySet()) {
                    if (item.getValue() instanceof LifeCycle.OnShareListener) {
                        ((LifeCycle.OnShareListener) item.getValue()).shareSuccess(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> item : listeners.entrySet()) {
                if (item.getValue() instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) item.getValue()).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // Handles the result of the picker launched by getPicture. The URI string in
        // pick_extra_out is delivered once, and the callback is cleared so a later result cannot
        // reach it again. A cancelled pick answers the callback with null.
        if (requestCode == TYPE_UPLOAD_IMAGE && resultCode == RESULT_OK) {
            String pickResult = data.getStringExtra("pick_extra_out");
            if (mUploadMessage != null && !TextUtils.isEmpty(pickResult)) {
                mUploadMessage.onReceiveValue(Uri.parse(pickResult));
                mUploadMessage = null;
            }
        } else if (requestCode == TYPE_UPLOAD_IMAGE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void showLoading(String tipMsg) {
        showLoadingDialog(tipMsg);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * Pending file-chooser callback, held from openFileChooser until the picker result arrives.
     */
    private ValueCallback<Uri> mUploadMessage;
    private static final int TYPE_UPLOAD_IMAGE = 100;

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        getPicture();
    }

    private void getPicture() {
        // Custom pick action limited to this app's own package, so only the app's own picker can
        // answer it.
        Intent intent = new Intent("com.valsaro.minebex.action.pick");
        intent.setPackage(getPackageName());
        startActivityForResult(intent, TYPE_UPLOAD_IMAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Close listeners are notified after the parent's teardown has run.
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> item : listeners.entrySet()) {
                if (item.getValue() instanceof LifeCycle.OnCloseListener) {
                    ((LifeCycle.OnCloseListener) item.getValue()).onClose(this);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> item : listeners.entrySet()) {
                if (item.getValue() instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) item.getValue()).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
