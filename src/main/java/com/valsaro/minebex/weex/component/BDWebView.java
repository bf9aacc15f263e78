/*
 * The web view of the bd-web element: the app's hybrid web view (JS bridge, pull to refresh) that tells
 * the component of page start, finish, title and errors; pulling it down reloads the page, and with
 * showLoading the refresh header shows while a page loads.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.CustomWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.hbhybrid.HBWebView;
import com.taobao.weex.ui.view.IWebView;

/**
 * The pull-to-refresh container itself is the Weex view, and every navigation call is passed to
 * the inner web view from getRefreshableView. Each listener callback checks for null first, so a
 * page can load before the component sets any listener.
 */
public class BDWebView extends HBWebView implements IWebView {
    /**
     * Null until setOnErrorListener; errors reported while it is null are dropped.
     */
    private OnErrorListener mOnErrorListener;
    private OnPageListener mOnPageListener;
    /**
     * False until setShowLoading(true), so by default a page load leaves the refresh header
     * hidden.
     */
    private boolean mShowLoading;

    public BDWebView(Context context) {
        super(context);
        // Pulling down reloads the inner page; the matching onPageFinished ends the refresh, so
        // the header stays out until the reload finishes.
        setOnRefreshListener(new OnRefreshListener<CustomWebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                reload();
            }
        });
        // A WebView keeps a single WebViewClient, so this one replaces any client set on the inner
        // view before it.
        getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The isRefreshing check leaves a refresh that a pull already began alone.
                // Whichever way the refresh started, it ends in onPageFinished.
                if (mShowLoading && !isRefreshing()) {
                    setRefreshing(false);
                }
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page, so it also ends a refresh begun in onPageStarted or
                // by a pull.
                onRefreshComplete();
                if (mOnPageListener != null) {
                    // Back and forward availability is read when the page finishes, after the new
                    // entry is in the history.
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported; a failing image or script inside the page
                // is ignored. The description is a CharSequence and may be null, which
                // String.valueOf turns into "null".
                if (mOnErrorListener != null && request.isForMainFrame()) {
                    mOnErrorListener.onError("error", String.valueOf(error.getDescription()));
                }
            }
        });
        getRefreshableView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnPageListener != null) {
                    mOnPageListener.onReceivedTitle(title);
                }
            }
        });
    }

    @Override
    public View getView() {
        // Returns the container, so the component places the whole refreshable layout, header
        // included.
        return this;
    }

    @Override
    public void destroy() {
        // Only the inner web view is destroyed; the listeners stay set.
        getRefreshableView().destroy();
    }

    @Override
    public void loadUrl(String url) {
        getRefreshableView().loadUrl(url);
    }

    @Override
    public void reload() {
        getRefreshableView().reload();
    }

    @Override
    public void goBack() {
        getRefreshableView().goBack();
    }

    @Override
    public void goForward() {
        getRefreshableView().goForward();
    }

    @Override
    public void setShowLoading(boolean shown) {
        // Read at the next onPageStarted, so a load already under way is not changed.
        mShowLoading = shown;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }
}
