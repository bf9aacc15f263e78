/*
 * Hosts a Weex page in a fragment. It reads a URL, an optional title and loading and layout flags
 * from its arguments, renders the URL through the inherited renderPageByUrl, and switches a
 * loading/empty view as render callbacks arrive. hybridRefresh and redirect both destroy the
 * current instance, clear the container and render again; redirect also swaps the URL and resets
 * the success flag. After a successful render it reports performance data; if an error comes
 * before success, it shows a failure view with retry and reports a downgrade. It also serves the
 * page's top-bar, scroll-to-top and event-forwarding callbacks.
 */
package com.valsaro.minebex.weex;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.communication.RegisterManager;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.model.HybridRefreshEvent;
import com.valsaro.minebex.model.WeexGlobalEvent;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.navbar.NavBarStyler;
import com.valsaro.minebex.navbar.listener.NavBarContextListener;
import com.valsaro.minebex.navbar.listener.OnNavBarButtonClickListener;
import com.valsaro.minebex.navbar.model.NavBarBackgroundModel;
import com.valsaro.minebex.navbar.model.NavBarButtonModel;
import com.valsaro.minebex.navbar.model.NavBarTitleModel;
import com.valsaro.minebex.scroll.IContextScroll;
import com.valsaro.minebex.scroll.ScrollTopHelper;
import com.valsaro.minebex.scroll.model.ScrollTopModel;
import com.valsaro.minebex.util.WeexDowngradeTracker;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.weex.listener.IPageRedirect;
import com.valsaro.minebex.weex.utils.TopbarImageProvider;
import com.valsaro.minebex.weex.utils.WeexAnalyser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXPerformance;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXDevFragment extends AbstractDevFragment implements HybridContextListener, NavBarContextListener, IContextScroll, IPageRedirect {

    /**
     * Argument keys; "url" is required by initData, the two flags only affect layout on API 21+.
     */
    private static final String WEEX_URL = "url";
    private static final String HIDE_STATUS_BAR = "hide_status_bar";
    private static final String TOPBAR_ADD_TOP_MARGIN = "topbar_add_top_margin";
    /**
     * Current page URL, set from the arguments in initData and replaced by redirect.
     */
    @IdTag(value = WEEX_URL)
    private String mUrl;

    /**
     * Set by the first successful render and cleared only by redirect. While false, onLoadingState
     * shows the loading view and onException falls back to the failure view.
     */
    private boolean mRenderSuccess;
    /**
     * From the "show_loading" argument (default false); decides whether renderPage shows the
     * fetching state before rendering.
     */
    private boolean mShowLoading;
    private HBTopbar mTopbar;
    private EmptyView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData uses mTopbar and mLoadingView.
        mFragmentView = inflater.inflate(R.layout.fragment_weex, container, false);
        initView(mFragmentView);
        initData();

        return mFragmentView;
    }

    private void initView(View view) {
        setContainer((ViewGroup) view.findViewById(R.id.fl_container));
        mLoadingView = (EmptyView) view.findViewById(R.id.lv_lodingview);

        mTopbar = (HBTopbar) view.findViewById(R.id.weex_top_bar);
        // The top bar starts hidden; page code reveals it later through showTopBar.
        mTopbar.setVisibility(View.GONE);
        mTopbar.registerImageProvider(TopbarImageProvider.class);

        if (isLOrHigher()) {
            // 5.0 及以上：按状态栏高度下移内容区
            try {
                boolean hideStatusBar = false;
                if (getArguments() != null) {
                    hideStatusBar = getArguments().getBoolean(HIDE_STATUS_BAR, false);
                }

                // Unless hide_status_bar is true, the container's top margin becomes the status
                // bar height so content starts below it.
                if (!hideStatusBar) {
                    RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) view.findViewById
                            (R.id
                                    .fl_container)
                            .getLayoutParams();
                    containerLayoutParams.topMargin = CommonUtils.getStatusBarHeight(getActivity());
                }

                // topbar_add_top_margin pushes the top bar itself down by the status bar height
                // and gives rl_content a white background.
                boolean isNeedAddTopMargin = getArguments() != null && getArguments().getBoolean(TOPBAR_ADD_TOP_MARGIN,
                        false);
                if (isNeedAddTopMargin) {
                    RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) mTopbar.getLayoutParams
                            ();
                    relLayoutParams.topMargin = CommonUtils.getStatusBarHeight(getActivity());
                    mTopbar.setLayoutParams(relLayoutParams);
                    view.findViewById(R.id.rl_content).setBackgroundResource(R.color.white);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isLOrHigher() {
        // Also matches preview builds whose codename is "L" or "LOLLIPOP" even when SDK_INT is
        // below 21.
        return Build.VERSION.SDK_INT >= 21 || "L".equals(Build.VERSION.CODENAME) || "LOLLIPOP".equals
                (Build.VERSION.CODENAME);
    }

    @Override
    public void showLoading(String msg) {
        // The dialog is shown only when the host is a BaseActivity; otherwise this does nothing,
        // as does dismissLoading.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog(msg);
        }
    }

    @Override
    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void hybridRefresh() {
        // The old instance is destroyed and its views removed before rendering again.
        // mRenderSuccess is not reset, so after an earlier success onLoadingState no longer shows
        // the loading view during a refresh.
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
        // Request failures end in the same failure view as a disabled config.
        jumpToWebView();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without a "url" argument the host activity is finished, and the return stops any
        // rendering.
        if (bundle == null || !bundle.containsKey(WEEX_URL)) {
            getActivity().finish();
            return;
        }
        mUrl = bundle.getString(WEEX_URL);
        // Only when "title" is present does the top bar get a title, an optional hidden back
        // button and a refresh icon.
        if (bundle.containsKey("title")) {
            NavBarTitleModel titleModel = new NavBarTitleModel();
            titleModel.text = bundle.getString("title");
            setTopBarTitle(titleModel);

            boolean hideLeftBack = false;
            if (bundle.containsKey("hide_left_back") && bundle.getBoolean("hide_left_back")) {
                hideLeftBack = true;
            }

            if (hideLeftBack) {
                removeTopBarLeftButtons();
            }

            mTopbar.setRightIcon(R.drawable.ic_weex_refresh, new HBTopbar.OnClickListener() {
                @Override
                public void onTopbarClick(View view) {
                    hybridRefresh();
                }
            });
        }

        mShowLoading = bundle.getBoolean("show_loading", false);

        renderPage();
    }

    private void renderPage() {

        // A nonzero mDisableWeex skips Weex and shows the failure view; a missing config renders
        // normally.
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        if (config != null && config.mDisableWeex != 0) {
            jumpToWebView();
        } else {
            if (mShowLoading) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.resetAsFetching();
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
            // The second argument to the inherited renderPageByUrl is always passed as an empty
            // string.
            renderPageByUrl(mUrl, "");
        }
    }

    private void jumpToWebView() {
        // Shows the failed state. Its click retries through hybridRefresh, which calls renderPage
        // again, so while config disables Weex the retry lands back here.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.resetAsFailed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hybridRefresh();
            }
        });
    }

    @Override
    protected void onLoadingState() {
        // After the first success, later loading states leave the current page visible.
        if (!mRenderSuccess) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Only this first-render path reports performance; onRefreshSuccess just hides the loading
        // view.
        mRenderSuccess = true;
        mLoadingView.setVisibility(View.GONE);

        performanceDataMap(instance);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        mLoadingView.setVisibility(View.GONE);
    }

    private void performanceDataMap(WXSDKInstance instance) {

        try {
            // Reads the private mWXPerformance field by reflection, from getWXInstance() rather
            // than the parameter. Any failure skips this first report, but the config-gated report
            // below still runs.
            Field field = WXSDKInstance.class.getDeclaredField("mWXPerformance");
            field.setAccessible(true);
            WXPerformance mWXPerformance = (WXPerformance) field.get(getWXInstance());

            // A zero network time is treated as unmeasured, so the SDK's own value is kept.
            if (mNetWorkTime != 0) {
                mWXPerformance.networkTime = mNetWorkTime;
            }

            Map map = new HashMap<>();
            map.put("url", mUrl);
            PageInfo pageInfo = PageSessionTracker.getInstance().getCurrentPage();
            // biz_id is copied from the current page session's params only when present.
            if (pageInfo != null && pageInfo.params.get("biz_id") != null) {
                map.put("biz_id", pageInfo.params.get("biz_id"));
            }
            if (mWXPerformance != null) {
                map.putAll(mWXPerformance.getMeasureMap());
            }
            // The same map goes both to the analytics event and to the page as a global event.
            Analyser.getInstance().trackEvent("perf_weex_performance", map);

            if (instance != null) {
                instance.fireGlobalEventCallback("perf_weex_performance", map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        // The second report is sent only when mLogEnable is exactly 1.
        if (config == null || config.mLogEnable != 1) return;

        Map<String, Object> map = new HashMap<>();
        String url = mUrl;
        // The query is stripped so the URL can serve as a mapping key, for example "a/b.js?x=1"
        // becomes "a/b.js".
        if (mUrl.contains("?")) {
            url = mUrl.substring(0, mUrl.indexOf("?"));
        }
        map.put("url", url);

        // Version fields are added only when model is 1; package_version is added only if the
        // mapping has an entry for the stripped URL.
        if (model == 1) {
            map.put("version", WebCacheUtils.getRegroupMapping().getString("version"));
            JSONObject jsonObject = WebCacheUtils.getRegroupMapping().getJSONObject(url);
            if (jsonObject != null) {
                map.put("package_version", jsonObject.getString("version"));
            }
        }
        map.put("cache", model);
        map.put("time", mNetWorkTime);

        Analyser.getInstance().trackEvent("perf_apd_performance", map);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

        // The instance id is recorded as an empty string when no instance exists.
        WeexAnalyser.collectException(mInstance == null ? "" : mInstance.getInstanceId(), msg, errCode);
        // Errors after a successful render do not replace the page; they are only collected and
        // forwarded.
        if (!mRenderSuccess) {
            jumpToWebView();
            //降级统计
            WeexDowngradeTracker.reportDowngrade("e_name", "Weex容器_降级", "url", mUrl,
                    "err_code", errCode, "err_msg", msg);
        }

        // Error details are also sent to the page as a perf_weex_error global event.
        if (instance != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("url", mUrl);
            map.put("err_code", errCode);
            map.put("err_msg", msg);
            instance.fireGlobalEventCallback("perf_weex_error", map);
        }
    }

    @Override
    public void redirect(String url) {
        // Unlike hybridRefresh, this also unregisters the old instance id from RegisterManager
        // before destroying it.
        if (mInstance != null) {
            RegisterManager.getInstance().unregisterId(mInstance.getInstanceId());
            mInstance.destroy();
            mInstance = null;
        }

        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        mUrl = url;
        // Resetting the flag makes the loading view and the error fallback behave as they do for a
        // first load.
        mRenderSuccess = false;
        renderPage();
    }


    //  接收到事件后，进行hybridRefresh
    @SuppressWarnings("unused")
    public void onEventMainThread(HybridRefreshEvent event) {
        // Any HybridRefreshEvent reloads the current page.
        hybridRefresh();
    }

    //  接收到事件后，向 weex 页面派发全局事件
    public void onEventMainThread(WeexGlobalEvent event) {
        // Events without a name are dropped, null extras become an empty map so the page always
        // gets a map, and nothing is sent while no instance exists.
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
    public void onDestroyView() {
        // Only the id is unregistered here; the instance itself is not destroyed in this method.
        if (mInstance != null) {
            RegisterManager.getInstance().unregisterId(mInstance.getInstanceId());
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public void fireEvent(Map<String, Object> params) {
        // Sends a "notify" event addressed to the instance's own id; it is ignored when params or
        // the instance is null.
        if (params != null && mInstance != null) {
            mInstance.fireEvent(mInstance.getInstanceId(), "notify", params);
        }
    }

    /**
     * 实现在NavBarContextListener中的接口
     */

    @Override
    public void setTopBarTitle(NavBarTitleModel titleModel) {
        NavBarStyler.applyTitle(mTopbar, titleModel);
    }

    @Override
    public void setTopBarBackgroundColor(final NavBarBackgroundModel backgroundModel, final WXSDKInstance instance) {
        // The status background and the container are passed along so NavBarStyler can style them
        // together with the top bar.
        View statusBgView = mFragmentView.findViewById(R.id.weex_status_content);
        View containerView = mFragmentView.findViewById(R.id.fl_container);

        NavBarStyler.applyBackground(getActivity(), mTopbar, backgroundModel, instance, statusBgView, containerView);
    }

    @Override
    public void setTopBarLeftButtons(List<NavBarButtonModel> buttonModelList, final OnNavBarButtonClickListener listener) {
        NavBarStyler.setLeftButtons(getContext(), mTopbar, buttonModelList, listener);
    }

    @Override
    public void setTopBarRightButtons(List<NavBarButtonModel> buttonModelList, final OnNavBarButtonClickListener listener) {
        NavBarStyler.setRightButtons(getContext(), mTopbar, buttonModelList, listener);
    }

    @Override
    public void disablePullToRefresh() {
    }

    @Override
    public void enablePullToRefresh() {
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    @Override
    public void removeTopBarLeftButtons() {
        NavBarStyler.hideLeftView(mTopbar);
    }

    @Override
    public void removeTopBarRightButtons() {
        NavBarStyler.hideRightView(mTopbar);
    }

    @Override
    public void showTopBar() {
        NavBarStyler.showTopbar(mTopbar);
    }

    @Override
    public void hideTopBar() {
        View weexStatus = mFragmentView.findViewById(R.id.weex_status_content);
        // The status strip view is passed along so it is handled together with the top bar.
        NavBarStyler.hideTopbar(mTopbar, weexStatus);
    }

    @Override
    public void setMenuGroupVisible(boolean visible) {

    }

    @Override
    public void showCustomMenuItem(String title, View.OnClickListener onClickListener) {

    }

    /**
     * 列表滚动到顶端
     */
    @Override
    public void listScrollToTop(ScrollTopModel scrollTopModel) {
        // The fl_container view is what ScrollTopHelper scrolls.
        View weexStatus = mFragmentView.findViewById(R.id.fl_container);
        ScrollTopHelper.scrollToTop(weexStatus, scrollTopModel);
    }
}
