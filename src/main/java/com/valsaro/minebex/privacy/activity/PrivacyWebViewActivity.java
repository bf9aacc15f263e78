/*
 * Shows a privacy policy or user agreement page in a pull-to-refresh WebView, with the page chosen
 * by the router_target value and driven by an IPrivacyState object. onCreate sets up the WebView,
 * its user agent and the two inner clients, then initPrivacyState picks PrivacyWordAction or
 * UserAgreementAction, and finishes the activity when neither matches. Links pass through
 * shouldOverrideUrl, where UrlHandlerChain or the scheme check can stop them. Loads started by
 * pull-to-refresh or reloadSavedUrl get their headers from buildHeaders. The chrome client drives
 * the progress bar and title, while the view client reports to H5Monitor and counts blank pages.
 */
package com.valsaro.minebex.privacy.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.CustomWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.activity.BaseWebNavBarControlActivity;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.monitor.H5Monitor;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.net.WebSSR;
import com.valsaro.minebex.privacy.IObtainWebView;
import com.valsaro.minebex.privacy.state.IPrivacyState;
import com.valsaro.minebex.privacy.state.PrivacyWordAction;
import com.valsaro.minebex.privacy.state.UserAgreementAction;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.WebViewCleaner;
import com.valsaro.minebex.utils.url.UrlHandlerChain;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

@PageTag(value = "PrivacyWebViewActivity",id = true)
public class PrivacyWebViewActivity extends BaseWebNavBarControlActivity
    implements IObtainWebView {
    /**
     * Number of about:blank finishes in a row that closes the page, counted only while
     * titleFromWeb is true.
     */
    private static final int MAX_BLANK_PAGES = 3;
    /**
     * Progress value from the chrome client at which the bar is hidden.
     */
    private static final int PROGRESS_COMPLETE = 100;
    private WebView webView;
    private HBWebView refreshView;
    private ProgressBar progressBar;
    private boolean titleFromWeb;
    private IPrivacyState privacyState;

    /**
     * 空白页计数，达到3次关闭当前页面
     */
    private int blankPageCount;

    /**
     * Holds Disposables passed to addDisposable; onDestroy calls dispose on this holder.
     */
    private CompositeDisposable disposables=new CompositeDisposable();
    /**
     * Url处理链
     */
    protected UrlHandlerChain urlHandlerChain;
    /**
     * Created and attached to the WebView in onCreate.
     */
    protected WebViewCleaner webViewBridge;
    /**
     * 记录当前的URL
     */
    protected String currentUrl;
    /**
     * Empty body with no super call, so nothing is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * No-op; page progress is shown only through progressBar.
     */
    @Override
    public void dismissLoading() {

    }

    @Override
    public void showLoading(String msg) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        urlHandlerChain = UrlHandlerChain.getInstance();
        progressBar = (ProgressBar) findViewById(R.id.webview_loading_progressbar);// 页面进度条
        // WebView
        refreshView = (HBWebView) findViewById(R.id.activity_webview);
        // The WebView inside the pull-to-refresh container; every setting, load and client below
        // targets this instance.
        webView = refreshView.getRefreshableView();

        // Set before initPrivacyState, so both state objects are built with false; onReceivedTitle
        // and the blank-page counter also read this flag.
        titleFromWeb = false;

        // A true refreshUnable extra turns off pull-to-refresh for this page.
        if (getIntent().getBooleanExtra("refreshUnable", false)) {
            refreshView.disablePullToRefresh();
        }

        webViewBridge = new WebViewCleaner();

        webViewBridge.attachWebView(webView);

        WebSettings setting = webView.getSettings();
        setting.setUseWideViewPort(true);// 适应屏幕尺寸
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);// 显示缩放图标
        setting.setDisplayZoomControls(false);// 隐藏缩放图标
        setting.setSupportZoom(true);// 支持缩放

        // 支持https和http混合访问
        try {
            // Mixed-content mode exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            String userAgent = setting.getUserAgentString();
            // Cuts off any Hybrid suffix already present, keeping only the text before it, so the
            // suffix is not appended twice.
            if (!TextUtils.isEmpty(userAgent) && userAgent.contains(" Hybrid/1.0.1 ")) {
                userAgent = userAgent.substring(0, userAgent.indexOf("Hybrid/1.0.1 "));
            }
            // Adds the app name and version name to the user agent.
            userAgent = userAgent
                + String.format(" Hybrid/1.0.1 %s/%s (Android)", MinebexConfig.appName, DeviceInfo
                .getVersionName(this));
            setting.setUserAgentString(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 调试模式下开启WebView远程调试
        if (LogUtils.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new PrivacyWebChromeClient());
        webView.setWebViewClient(new PrivacyWebViewClient());

        // 设置下拉刷新监听器
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                try {
                    String title = webView.getTitle();
                    // Keeps the current page title when no logo view is shown, then reloads the
                    // same URL with viewSpecifiedNewly true, so the If-Modified-Since header is
                    // added.
                    if (!TextUtils.isEmpty(title) && mLogoView == null) {
                        setCenterTitle(title);
                    }
                    webView.loadUrl(webView.getUrl(), buildHeaders(webView.getUrl(), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
            }
        });
        // Runs last, after both clients are installed, so any load the state object starts goes
        // through them.
        initPrivacyState();
    }

    public void addDisposable(Disposable disposable){
        disposables.add(disposable);
    }

    private void initPrivacyState() {
        // Only the two exact router targets create a state; any other value, including null,
        // leaves privacyState null and finishes the activity.
        String policy = getData().getString("router_target");
        if (TextUtils.equals("hb/base/privacy_policy",policy)){
            privacyState=new PrivacyWordAction(this,titleFromWeb);
        }else if (TextUtils.equals("hb/base/user_agreement",policy)){
            privacyState=new UserAgreementAction(this,titleFromWeb);
        }
        if (privacyState!=null){
            privacyState.execute();
        }else {
            finish();
        }
    }

    /**
     * 保存待加载的url
     *
     * @param url url
     */
    public void setUrl(String url) {
        // Only stores the URL; loading it is left to reloadSavedUrl.
        currentUrl = url;
    }

    /**
     * 验证url是否可以由子类处理，默认由urlHandlerChain委托控制；
     * 如果由子类处理，则应该返回true；
     * 否则由系统进行处理；
     * （注意：该方法可以根据实际情况覆盖处理）
     *
     * @param view WebView
     * @param url  url
     * @return true if the url should not be loaded by the WebView.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // The handler chain gets first pick, so it can claim even http URLs. Only unclaimed URLs
        // then go through the scheme check. Returning true means the WebView does not load the
        // URL.
        if (urlHandlerChain.openUrl(url, this)) {
            return true;
        }
        // 非web url（例如tel、mailto等url协议）不交给WebView加载
        if (!isWebUrl(url)) {
            return true;
        }
        return false;
    }

    /**
     * 重新加载保存的url
     */
    public void reloadSavedUrl() {
        // An empty or null currentUrl finishes the activity instead of loading; a load here passes
        // false, so no If-Modified-Since header is added.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl, buildHeaders(currentUrl, false));
        } else {
            this.finish();
        }
    }

    @Override
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }

    private class PrivacyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles replace the center title only when no logo view is shown and
            // titleFromWeb is true.
            if (mLogoView == null) {
                if (titleFromWeb) {
                    setCenterTitle(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the bar when a load reports less than 100 and hides it once progress reaches
            // 100. For example, 30 makes it visible at 30, and 100 fills it and then hides it.
            if (newProgress < PROGRESS_COMPLETE && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress >= PROGRESS_COMPLETE) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PrivacyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拦截页面跳转请求
            if (shouldOverrideUrl(view, url)) {
                return true;
            }

            // For a URL the WebView will load itself, the monitor pauses the page being left,
            // found by its current URL.
            H5Monitor.getInstance().pausePage(view.getUrl());
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends monitoring for the finished URL and stops any pull-to-refresh spinner.
            H5Monitor.getInstance().stopPage(url);
            if (refreshView != null) {
                refreshView.onRefreshComplete();
            }

            // Counts about:blank finishes in a row, and any other URL resets the count. With
            // titleFromWeb true, a third blank page resets the count, stops loading and finishes
            // the activity.
            if (TextUtils.equals("about:blank", url) && titleFromWeb) {
                blankPageCount++;
                if (blankPageCount >= MAX_BLANK_PAGES) {
                    blankPageCount = 0;
                    webView.stopLoading();
                    finish();
                }
            } else {
                blankPageCount = 0;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any SSL error; the default handling runs only if cancel throws.
            if (handler != null) {
                try {
                    handler.cancel();
                } catch (Exception e) {
                    super.onReceivedSslError(view, handler, error);
                }
            }
            // Reports the SSL error to the monitor; any Throwable from this, such as a null error,
            // is swallowed.
            try {
                H5Monitor.getInstance().setError(view.getUrl(), error.getPrimaryError(), "https error " + error.getUrl());
            } catch (Throwable e) {

            }
        }
    }

    /**
     * 配置webview访问的Http协议头
     *
     * @param url                需要加载的url
     * @param viewSpecifiedNewly 标记该页面为是重新加载或者刷新，该页面将不会是从本地缓存加载页面
     * @return 返回Headers对象
     */
    public Map<String, String> buildHeaders(String url, boolean viewSpecifiedNewly) {
        HashMap<String, String> header = new HashMap<String, String>();
        // Pull-to-refresh passes true and gets an If-Modified-Since header with a fixed past time;
        // reloadSavedUrl passes false and gets no such header.
        if (viewSpecifiedNewly) {
            header.put("If-Modified-Since", "Sat, 29 Oct 1994 19:43:31 GMT");
        }

        // Use client pipe if matched domain
        Uri builtUri = Uri.parse(url);
        String[] matchedDomains = {"m.mall.example", "local.depot.example"};
        // A URL with no host, such as about:blank, returns the map with at most the
        // If-Modified-Since entry.
        if (builtUri == null || TextUtils.isEmpty(builtUri.getHost())) {
            return header;
        }
        // Matching uses startsWith, so a host that begins with a listed domain also matches. The
        // first match lets WebSSR add its client pipe entries, and the loop then stops.
        for (String matchedDomain : matchedDomains) {
            if (builtUri.getHost().startsWith(matchedDomain)) {
                WebSSR.setClientPipe(header);
                break;
            }
        }
        return header;
    }

    /**
     * 目前支持http、https、ftp、ftps、file、data六种
     * 将来支持更多的web协议url，可以在这个地方进行修改
     *
     * @param url url 地址
     * @return 是否是http协议地址
     */
    protected boolean isWebUrl(String url) {
        if (url.startsWith("http://")) {
            return true;
        } else if (url.startsWith("https://")) {
            return true;
        } else if (url.startsWith("ftp://")) {
            return true;
        } else if (url.startsWith("ftps://")) {
            return true;
        } else if (url.startsWith("file://")) {
            return true;
        } else if (url.startsWith("data:")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRightButtonHiddenByDefault() {
        return true;
    }

    @Override
    public void onLeftButtonClick() {
        // Back first moves through WebView history and resumes monitoring the page it returns to;
        // with no history left, it finishes the activity and flushes the monitor.
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            webView.goBack();

            H5Monitor.getInstance().resumePage(backUrl);
        } else {
            finish();

            H5Monitor.getInstance().flush();
        }
    }

    @Override
    public void disablePullToRefresh() {
        if (refreshView != null) {
            refreshView.disablePullToRefresh();
        }
    }

    @Override
    public void hybridRefresh() {
        if (webView != null) {
            // Reloads through WebView itself, so no headers from buildHeaders are sent.
            webView.reload();
        }
    }

    @Override
    public void enablePullToRefresh() {
        if (refreshView != null) {
            refreshView.enablePullToRefresh();
        }
    }

    @Override
    public void onShareButtonClick() {
        // unsupported.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        webViewBridge.release();
    }
}
