/*
 * Puts a web view inside a Weex component. The constructor posts creation of a BDWebView to the
 * main thread, so mWebView is filled in later. initComponentHostView then connects the view's
 * error and page callbacks to Weex events and returns the view as the host. The src and
 * showLoading properties are sent to the view through setProperty or the annotated setters, and
 * setAction turns a command string into back, forward or reload. Every call that delegates to
 * mWebView checks it for null first, because it can stay null.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Constants;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class BDWebComponent extends WXComponent {
    /**
     * Set only by the task posted in createWebView, so it is null until that task runs. It stays
     * null if the context was null or construction threw.
     */
    protected IWebView mWebView;

    /**
     * Matched exactly, including case, by setAction. Any other action string is ignored.
     */
    public static final String GO_BACK = "goBack";
    public static final String GO_FORWARD = "goForward";
    public static final String RELOAD = "reload";

    @Deprecated
    public BDWebComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        // Drops instanceId and delegates to the four-argument constructor.
        this(instance, parent, isLazy, basicComponentData);
    }

    public BDWebComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
        createWebView();
    }


    protected void createWebView() {
        // post always queues the task, even when this already runs on the main thread, so mWebView
        // is still unassigned when this method returns.
        Handler mWorkerHandler = new Handler(Looper.getMainLooper());
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // With a null context no web view is ever created, and the component stays without
                // a host view.
                if (context != null) {
                    try {
                        mWebView = new BDWebView(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected View initComponentHostView(Context context) {
        // If the posted creation has not run yet, there is no host view and no listeners are
        // attached.
        if (mWebView == null) {
            return null;
        }
        // Errors go through the private two-argument fireEvent, which wraps type and errorMsg in
        // an error-event payload.
        mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
            @Override
            public void onError(String type, Object errorMsg) {
                fireEvent(type, errorMsg);
            }
        });
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                // Each page callback builds a payload only when the script registered for that
                // event, so events nobody listens to cost nothing.
                if (getEvents().contains(Constants.Event.RECEIVEDTITLE)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("title", title);
                    fireEvent(Constants.Event.RECEIVEDTITLE, data);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (getEvents().contains(Constants.Event.PAGESTART)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("url", url);
                    fireEvent(Constants.Event.PAGESTART, data);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                // For example, a finished load produces {url, canGoBack: true, canGoForward:
                // false}, reporting the current history state.
                if (getEvents().contains(Constants.Event.PAGEFINISH)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("url", url);
                    data.put("canGoBack", canGoBack);
                    data.put("canGoForward", canGoForward);
                    fireEvent(Constants.Event.PAGEFINISH, data);
                }
            }
        });
        return mWebView.getView();
    }

    @Override
    public void destroy() {
        // The base component is torn down first, then the web view is released if it was ever
        // created.
        super.destroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            // A null converted value is skipped, but the key still returns true, so the base class
            // never handles src or showLoading.
            case Constants.Name.SRC: {
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setUrl(src);
                }
                return true;
            }
            case Constants.Name.SHOW_LOADING: {
                Boolean showLoading = WXUtils.getBoolean(param, null);
                if (showLoading != null) {
                    setShowLoading(showLoading);
                }
                return true;
            }
            default:
                return super.setProperty(key, param);
        }
    }

    @WXComponentProp(name = Constants.Name.SHOW_LOADING)
    public void setShowLoading(boolean showLoading) {
        if (mWebView != null) {
            mWebView.setShowLoading(showLoading);
        }
    }

    @WXComponentProp(name = Constants.Name.SRC)
    public void setUrl(String url) {
        // Needs a non-empty url and an existing host view. A src that arrives before the host view
        // exists is dropped, not queued.
        if (!TextUtils.isEmpty(url) && getHostView() != null) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The instance's URI rewriting is applied with type "web", and the rewritten string is
            // what gets loaded.
            url = getInstance().rewriteUri(Uri.parse(url), "web").toString();
            loadUrl(url);
        }

    }

    @WXComponentProp(name = "disablePullToRefresh")
    public void disablePullToRefresh(boolean disable) {
        if (getHostView() == null) {
            return;
        }
        BDWebView hostView = (BDWebView) getHostView();
        // Only disabling is supported. Passing false leaves pull-to-refresh as it was.
        if (disable) {
            hostView.disablePullToRefresh();
        }
    }

    /**
     * Dispatches a navigation command. Null or empty strings do nothing.
     */
    public void setAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(GO_BACK)) {
                goBack();
            } else if (action.equals(GO_FORWARD)) {
                goForward();
            } else if (action.equals(RELOAD)) {
                reload();
            }
        }
    }

    /**
     * Sends an error event whose payload carries the listener's type and errorMsg, but only when
     * the script listens for the error event.
     */
    private void fireEvent(String type, Object errorMsg) {
        if (getEvents().contains(Constants.Event.ERROR)) {
            Map<String, Object> data = new HashMap<>();
            data.put("type", type);
            data.put("errorMsg", errorMsg);
            fireEvent(Constants.Event.ERROR, data);
        }
    }

    /**
     * This and the navigation helpers below do nothing silently while mWebView is null.
     */
    private void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    private void goForward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    private void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }
}
