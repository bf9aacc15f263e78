/*
 * Hosts hybrid web pages in a pull-to-refresh WebView, and connects page events to native actions
 * such as sharing, saving images, picking or shooting photos, routing links and reporting load
 * timing and errors. onCreateView reads the URL and options from the fragment arguments,
 * normalizes the URL, sets up the WebView, its clients and a JavaScript bridge, then either hands
 * the URL to the URL handler chain or loads it. Navigation, resource interception and errors flow
 * through MyWebViewClient into the fragment's own onPageStarted, onPageFinished and
 * shouldOverrideUrlLoading, and each reports to H5Monitor. Pending file-chooser callbacks, the
 * share fields and the mNLHandler message codes 200, 1000 and 1200 are state shared across these
 * paths. Registered LifeCycle listeners receive resume, permission, activity-result, share and
 * close events, and onDestroyView releases the WebView, removes pending messages and clears the
 * listener list.
 */
package com.valsaro.beifanli.compat.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CustomWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.monitor.H5Monitor;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.model.net.request.GetUserInfoRequest;
import com.valsaro.minebex.net.WebSSR;
import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.WebViewCleaner;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.url.UrlHandlerChain;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.BdBaseFragment;
import com.valsaro.beifanli.base.HybridCommonListener;
import com.valsaro.beifanli.base.IPageLoadListener;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.WatermarkSaveFileHelper;
import com.valsaro.beifanli.base.utils.ImageFileCompressor;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.minebex.common.share.event.ShareChannel;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.communication.RegisterManager;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.beifanli.DebugConfig;

/**
 * The PageTag annotation and the IdTag on originalUrl attach the page name and its URL to
 * analytics. The three listener interfaces let hybrid actions call back into this fragment for
 * loading overlays, menus, pull-to-refresh, image saving and lifecycle registration.
 */
@PageTag(value = "WebViewFragment", id = true)
public class WebViewFragment extends BdBaseFragment implements LifeCycleListener, HybridContextListener, HybridCommonListener {
    /**
     * Both ids are offsets from Menu.FIRST. showCustomMenuItem removes the MENU_SHARE item and
     * reuses or adds the MENU_CUSTOM item, so at most one custom item exists at a time.
     */
    protected final int MENU_SHARE = Menu.FIRST + 1;
    protected final int MENU_CUSTOM = Menu.FIRST + 2;
    public static final String INVALID_H5_URL_ANNYLISE_TAG = "perf_invalid_h5";
    private static final String TAG = "WebViewFragment";
    /**
     * Set by the legacy onReceivedError only when the failing URL is the main page, and reset by
     * the retry button. onPageFinished hides the empty view only while this is false, so an error
     * page stays visible after the failed load finishes.
     */
    private boolean isError = false;
    /**
     * webView is the refreshable view inside this wrapper. releaseWebView sets webView to null,
     * which is why later callbacks check it before use.
     */
    protected HBWebView mPullToRefreshWebView;
    protected WebView webView;
    protected WebViewCleaner webViewUtils;
    protected boolean displayShareMenu = true;
    protected String title;
    /**
     * Taken from the "url" argument in onCreateView and then rewritten for https, device brand and
     * debug http. An empty value makes loadUrl finish the host activity instead of loading
     * anything.
     */
    @IdTag(value = "url")
    protected String originalUrl = "";
    protected UrlHandlerChain mHandlers;
    protected boolean isPaused;
    /**
     * The two pending file-chooser callbacks, one for the older single-Uri API and one for the
     * array API. Each is answered once and then set to null by onActivityResult, by the dialog's
     * cancel button or by a permission denial, so the page's file input is not left waiting.
     */
    protected ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageAndroid5;
    /**
     * The share fields are filled from onReceivedTitle and from the bridge's setShareContent, and
     * shareToTarget fills any that are still empty from fallbacks before sharing.
     */
    protected String shareTitle = "";
    protected String imgUrl = ""; // 封面图
    protected String shareUrl = "";
    protected String shareContent = "";
    protected String shareCallback = "";
    /**
     * Set true in onPageStarted and cleared in onPageFinished. If the page has not finished,
     * message 1200 clears it after 3 seconds and ends the refresh spinner.
     */
    protected boolean isRefreshing;
    protected Menu mMenu;
    protected View.OnClickListener customMenuItemOnClickLister;
    /**
     * Parsed from the "disable_cache" string argument. A missing or non-numeric value makes
     * parseInt throw, the exception is caught and the field stays 0, which keeps cached-resource
     * interception in shouldInterceptRequest enabled.
     */
    protected int mDisableCache;
    protected UserInfoTask mGetUserInfoTask;
    /**
     * Default platform list passed to showShareDialog. setShareContent can replace it with a
     * platform string supplied by the page.
     */
    protected String sharePlatform = "weixin_timeline_qq_qzone_copy";
    private boolean mHideShare;
    private ProgressBar mLoadingProgressBar;
    private EmptyView mEmptyView;
    private IPageLoadListener mPageLoadListener;
    private String mHybridTitle;
    /**
     * Elapsed-realtime stamp taken at the start of onCreateView. onPageStarted passes it to
     * H5Monitor.startPageAt so that page timing includes view creation.
     */
    private long mOncreateStartTime = 0;
    /**
     * Read from the "from_home" argument. When true, none of the paths that would otherwise finish
     * the host activity do so, because the fragment is embedded in a screen that must stay open.
     */
    private boolean isFromHomeActivity = false;

    protected Handler hookHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public void setPageLoadListener(IPageLoadListener listener) {
        mPageLoadListener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Created lazily by addListener. Every forwarding method checks for null first, because no
     * listener may ever have been added.
     */
    private List<LifeCycle> listeners;


    /**
     * Appends without checking for duplicates, so adding the same listener twice makes it receive
     * each event twice.
     */
    @Override
    public void addListener(LifeCycle listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Removal is posted to the main looper instead of done at once. A listener that removes itself
     * while a forwarding loop is iterating the list therefore cannot cause a
     * ConcurrentModificationException, but it may still receive the event in progress.
     */
    @Override
    public void removeListener(final LifeCycle a) {
        if (listeners != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(a);
                }
            });
        }
    }

    /**
     * Matches the exact runtime class with equals, so instances of subclasses of clz are kept.
     * Unlike removeListener, this removes synchronously through the iterator.
     */
    public void removeAllSpecifyListener(Class clz) {
        if (listeners == null) {
            return;
        }
        Iterator<LifeCycle> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LifeCycle cycle = iterator.next();
            if (cycle.getClass().equals(clz)) {
                iterator.remove();
            }
        }
    }

    /**
     * Requests the write-storage permission through XXPermissions. Only onGranted is overridden,
     * and it saves only when every requested permission was granted. callback is passed on to
     * saveImg.
     */
    @Override
    public void saveImgWithCheck(final String url, final String successMsg, final HybridActionCallback callback) {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean allGranted) {
                        if (!allGranted) {
                            return;
                        }
                        saveImg(url, successMsg, callback);
                    }
                });
    }


    /**
     * Same permission gate as saveImgWithCheck, but for a JSON array of image URLs that saveImgs
     * hands to the watermarking save helper.
     */
    @Override
    public void saveImgsWithCheck(final JSONArray urls, final String successMsg, final HybridActionCallback callback) {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean allGranted) {
                        if (!allGranted) {
                            return;
                        }
                        saveImgs(urls, successMsg, callback);
                    }
                });
    }

    /**
     * If storage permission is granted, this opens the camera/gallery chooser. If it is denied, it
     * answers both pending upload callbacks with null so that the WebView's file request
     * completes.
     */
    private void getPictureWithPermissionCheck(final String type, final Activity activity) {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean allGranted) {
                        getPicture(type, activity);
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        if (mUploadMessageAndroid5 != null) {
                            mUploadMessageAndroid5.onReceiveValue(null);
                            mUploadMessageAndroid5 = null;
                        }
                    }
                });
    }

    /**
     * This is the camera step after the chooser dialog. On denial it answers the pending upload
     * callbacks with null, just as the storage check does, because no photo will be produced.
     */
    private void startCameraWithPermissionCheck(final Activity activity) {
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean allGranted) {
                        startCamera(activity);
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        if (mUploadMessageAndroid5 != null) {
                            mUploadMessageAndroid5.onReceiveValue(null);
                            mUploadMessageAndroid5 = null;
                        }
                    }
                });
    }


    /**
     * Fetches the image through ImageLoader and writes it with BdUtils.saveImage when the loaded
     * result is a Bitmap. For a result of any other type, no save is attempted and no toast is
     * shown. callback is not invoked here.
     */
    public void saveImg(String url, final String successMsg, HybridActionCallback callback) {
        ImageLoader.with(this)
                .load(url)
                .listener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {

                    }

                    @Override
                    public void onLoadFailed(View view, String url, String reason) {
                        ToastUtil.show(getActivity(), "");
                    }

                    @Override
                    public void onLoadSuccessed(View view, String url, Object result) {
                        if (result != null && result instanceof Bitmap) {
                            try {
                                if (BdUtils.saveImage(getActivity(),
                                        (Bitmap) result)) {
                                    ToastUtil.show(getActivity(), successMsg);
                                } else {
                                    ToastUtil.show(getActivity(), "");
                                }
                            } catch (Exception e) {
                                ToastUtil.show(getActivity(), "");
                            }
                        }
                    }
                })
                .fetch();
    }


    /**
     * WatermarkSaveFileHelper saves all the URLs in the array. Its start and finish callbacks show
     * and hide the loading overlay, so the overlay is dismissed whether or not saving succeeded.
     */
    public void saveImgs(final JSONArray urls, final String successMsg, final HybridActionCallback callback) {
        WatermarkSaveFileHelper helper = new WatermarkSaveFileHelper(getActivity(), urls);
        helper.setSaveFileStateListener(new BaseSaveFileHelper.SaveFileStateListener() {
            @Override
            public void onSaveStart() {
                showLoading("");
            }

            @Override
            public void onSaveFinish(boolean flag) {
                if (flag) {
                    String msg = successMsg;
                    // If the caller gives no success message, a fixed default text is shown
                    // instead.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "保存图片成功";
                    }
                    ToastUtil.show(getActivity(), msg);
                } else {
                    ToastUtil.show(getActivity(), "");
                }
                dismissLoading();
            }
        });
        helper.execute();
    }

    /**
     * The base class handles the result first, then each listener that implements the
     * permission-result sub-interface receives the same arguments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (listeners != null) {
            for (LifeCycle cycle : listeners) {
                if (cycle instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) cycle).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * The order of steps matters here. originalUrl must be final before initStatusBar parses it,
     * and the views must be found before the settings and clients are set. The page is loaded only
     * after the clients are installed, so that the first navigation passes through
     * MyWebViewClient. getArguments() must not be null, or the first bundle read throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOncreateStartTime = SystemClock.elapsedRealtime();
        Bundle bundle = getArguments();
        // The "from_home" flag is read before anything else, because every later finish() path
        // consults it.
        isFromHomeActivity = bundle.getBoolean("from_home", false);
        mFragmentView = inflater.inflate(R.layout.fragment_webview_page, container, false);
        title = bundle.getString("title");
        String url = bundle.getString("url");
        if (!TextUtils.isEmpty(url)) {
            originalUrl = url;
        }
        originalUrl = WebCacheUtils.toHttps(originalUrl);
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.contains("SMARTISAN") && originalUrl.startsWith("https")) {
            originalUrl = originalUrl.replaceFirst("https", "http");
        }
        // 使用http
        if (DebugConfig.getInstance().getWebHttp() && !TextUtils.isEmpty(originalUrl) && originalUrl.startsWith("https://")) {
            originalUrl = originalUrl.replaceFirst("https://", "http://");
        }
        mHideShare = bundle.getBoolean("hide_share", false);
        // The argument is stored as a string, so it has to be parsed. A failure leaves
        // mDisableCache at its default 0.
        try {
            mDisableCache = Integer.parseInt(bundle.getString("disable_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same shared handler chain is used here and later in shouldOverrideUrlLoading.
        mHandlers = UrlHandlerChain.getInstance();
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.webview_loading_progressbar);
        mPullToRefreshWebView = (HBWebView) findViewById(R.id.activity_webview);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        webView = mPullToRefreshWebView.getRefreshableView();

        // A millisecond timestamp string is stored as a view tag and identifies this WebView
        // instance. releaseWebView reads the tag back to unregister the id from RegisterManager.
        String webInstanceId = System.currentTimeMillis() + "";
        webView.setTag(R.string.communication_web_id_key, webInstanceId);

        // initStatusBar parses originalUrl and changes mPullToRefreshWebView's layout params, so
        // it has to run after both are set.
        initStatusBar(bundle);

        webViewUtils = new WebViewCleaner();
        webViewUtils.attachWebView(webView);
        // A wide viewport and overview mode make pages with a viewport meta tag lay out at device
        // width. The password, file-URL and universal-access flags are turned off.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // These names are the interfaces that some older system WebViews add by default. They are
        // removed before this fragment's own bridge is added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(new WebJsBridge(), "");
        // Mixed-content compatibility mode exists only from API 21. The whole block is inside
        // try/catch, so a failure here leaves the default user agent in place.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // If the user agent already carries the " Hybrid/1.0.1 " marker, it is cut off at that
            // point before the marker is appended again. This keeps the marker and app version
            // from appearing twice.
            String UA = settings.getUserAgentString();
            if (!TextUtils.isEmpty(UA) && UA.contains(" Hybrid/1.0.1 ")) {
                UA = UA.substring(0, UA.indexOf("Hybrid/1.0.1 "));
            }
            settings.setUserAgentString(UA + String.format(" Hybrid/1.0.1 beifanli/%s (Android)",
                    DeviceInfo.getVersionName(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote WebView debugging is turned on only when logging is enabled and the API level is
        // 19 or higher, because the static setter does not exist below that.
        if (LogUtils.enabled) {
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.setWebChromeClient(new MineBexWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Pulling down reloads the current URL with nocache headers, which blank If-Modified-Since
        // so the server sends a full page. The try/catch covers a null current URL, for which
        // Uri.parse throws.
        mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                try {
                    webView.loadUrl(webView.getUrl(), generateHeaders(webView.getUrl(), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {

            }
        });
        // Registering the WebView lets a long press raise the fragment's context menu.
        registerForContextMenu(webView);

        // The handler chain gets the first chance at the URL. If a handler takes it, the page is
        // never loaded here, and preLoadUrl may already have finished the activity.
        if (!preLoadUrl()) {
            loadUrl();
        }

        // This pairs with the unregister in onDestroyView. While registered, onEventMainThread
        // receives ShareChannel events.
        EventBus.getDefault().register(this);
        return mFragmentView;
    }

    /**
     * Builds a new map for each load. nocache adds the empty If-Modified-Since header, and for
     * hosts that start with one fixed prefix WebSSR.setClientPipe adds its own entries to the same
     * map. Uri.parse throws on a null url, so callers that may pass one use try/catch.
     */
    public Map<String, String> generateHeaders(String url, boolean nocache) {
        Map<String, String> extraHeaders = new HashMap<>();
        // 置空 If-Modified-Since，避免返回 304
        if (nocache) {
            extraHeaders.put("If-Modified-Since", "");
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null && host.startsWith("m.beidian.com")) {
            WebSSR.setClientPipe(extraHeaders);
        }
        return extraHeaders;
    }

    /**
     * Shows the shared loading overlay with the given text. dismissLoading clears the text and
     * hides it again.
     */
    @Override
    public void showLoading(String text) {
        TextView text_loading = (TextView) findViewById(R.id.web_text_loading);
        text_loading.setText(text);
        findViewById(R.id.web_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        TextView text_loading = (TextView) findViewById(R.id.web_text_loading);
        text_loading.setText("");
        findViewById(R.id.web_loading).setVisibility(View.GONE);
    }

    /**
     * Does nothing until the options menu exists. When the group is hidden, mHideShare is also
     * recorded so that share is treated as hidden.
     */
    @Override
    public void setMenuGroupVisible(boolean visible) {
        if (mMenu != null) {
            mHideShare = !visible;
            mMenu.setGroupVisible(Menu.NONE, visible);
        }
    }

    /**
     * An empty title or a menu that is not yet created makes this a no-op. Otherwise the share
     * item is dropped, the custom item is renamed or added, forced into the action bar, and its
     * click listener is kept in customMenuItemOnClickLister.
     */
    @Override
    public void showCustomMenuItem(String title, View.OnClickListener callback) {
        if (!TextUtils.isEmpty(title)) {
            if (mMenu != null) {
                mMenu.removeItem(MENU_SHARE);
                mHybridTitle = title;
                MenuItem mi = mMenu.findItem(MENU_CUSTOM);
                if (mi != null) {
                    mi.setTitle(title);
                } else {
                    mi = mMenu.add(Menu.NONE, MENU_CUSTOM, Menu.NONE, title);
                }
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mi.setVisible(true);
                customMenuItemOnClickLister = callback;
            }
        }
    }

    /**
     * Both pull-to-refresh toggles check the wrapper for null, because hybrid actions may call
     * them before the view is created.
     */
    @Override
    public void disablePullToRefresh() {
        if (mPullToRefreshWebView != null)
            mPullToRefreshWebView.disablePullToRefresh();
    }

    /**
     * Stores the single-Uri callback first, so that the permission-denial path or onActivityResult
     * can answer it.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> handler) {
        mUploadMessage = handler;
        getPictureWithPermissionCheck("", getActivity());
    }

    @Override
    public void hybridRefresh() {
        if (webView != null)
            webView.reload();
    }

    @Override
    public void enablePullToRefresh() {
        if (mPullToRefreshWebView != null)
            mPullToRefreshWebView.enablePullToRefresh();
    }

    /**
     * 状态栏的初始化：
     * 1. url 带有 app_statusBarHidden 参数时不留顶部间距
     * 2. 否则按状态栏高度设置网页的 topMargin
     */
    protected void initStatusBar(Bundle paramBundle) {
        String app_statusBarHidden = paramBundle.getString("statusBarHidden");

        Uri uri = Uri.parse(originalUrl);
        app_statusBarHidden = uri.getQueryParameter("app_statusBarHidden");

        //如果传过来的值没有内容
        if (TextUtils.isEmpty(app_statusBarHidden)) {
            int topPadding = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //判断是否需要给网页设置topMargin
                topPadding = CommonUtils.getStatusBarHeight(getActivity());
            }
            // Below API 21, or when the height comes back as 0, the layout params are left as the
            // layout file set them.
            if (topPadding == 0)
                return;

            FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) mPullToRefreshWebView.getLayoutParams();
            rlParams.topMargin = topPadding;
            mPullToRefreshWebView.setLayoutParams(rlParams);
        } else {
            FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) mPullToRefreshWebView.getLayoutParams();
            rlParams.topMargin = 0;
            mPullToRefreshWebView.setLayoutParams(rlParams);
        }
    }


    /**
     * A negative scale leaves the initial scale unchanged. Each flag equal to 1 only turns its
     * setting on, and no value turns one off.
     */
    public void viewportSet(int scale, int initialScale, int useWiderMode) {
        if (scale >= 0) {
            webView.setInitialScale(scale);
        }
        if (initialScale == 1) {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
        }
        if (useWiderMode == 1) {
            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
        }
    }

    /**
     * Dispatches originalUrl before any load and uses a new Handler bound to the current looper.
     * Returns true when a handler consumed the URL, and in that case also finishes the host
     * activity unless it was opened from home.
     */
    private boolean preLoadUrl() {
        if (UrlHandlerChain.getInstance().dispatchUrl(originalUrl, getActivity(), webView, new Handler())) {
            if (!isFromHomeActivity) {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so the user has to pick an item
     * or press cancel. Either choice eventually answers the pending upload callbacks. Item 0 goes
     * through the camera permission check, and item 1 opens the gallery with request code 300.
     */
    public void getPicture(final String type, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (mUploadMessageAndroid5 != null) {
                    mUploadMessageAndroid5.onReceiveValue(null);
                    mUploadMessageAndroid5 = null;
                }
            }
        });
        // The item index in onClick follows the array order, 0 then 1, and the switch depends on
        // that order.
        builder.setItems(new String[]{"", ""}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startCameraWithPermissionCheck(activity);
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        IntentHelper.safeStartFragmentForResult(WebViewFragment.this, intent,
                                300);
                        break;
                }
            }
        });
        // Without this, dismissing the dialog would leave mUploadMessage or mUploadMessageAndroid5
        // unanswered.
        builder.setCancelable(false);
        AlertDialog album = builder.create();
        album.show();
    }

    /**
     * The camera writes its full-size image to upload.jpg under Consts.tmpDirPath, using a content
     * URI from CommonFileProvider. Request code 100 sends the result to the camera branch of
     * onActivityResult.
     */
    void startCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output URI has to come from the file provider because the camera app writes into
        // this app's file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonFileProvider.getUriForFile(
                getActivity(), new File(Consts.tmpDirPath, "upload.jpg")));
        IntentHelper.safeStartFragmentForResult(this, intent,
                100);
    }

    /**
     * Both the denial and the never-ask handlers show the same camera permission dialog.
     */
    void showDeniedForCamera() {
       PermissionsHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    void showNeverAskForCamera() {
       PermissionsHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    /**
     * Listeners receive every result before the upload handling runs. Any result that is not
     * RESULT_OK answers both pending upload callbacks with null, whatever the request code.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (listeners != null) {
            for (LifeCycle cycle : listeners) {
                if (cycle instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) cycle).onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // Request code 200 is handed only to the listeners, and the upload callbacks are left
            // untouched.
            if (requestCode == 200) {
                return;
            }
            // Gallery results (300) are compressed from the returned data string into upload.jpg.
            // Every other code, in practice the camera's 100, compresses upload.jpg into
            // upload2.jpg. The resulting file is then turned into a file Uri for the callbacks.
            try {
                String filePath = Consts.tmpDirPath + "upload.jpg";
                if (requestCode == 300) {
                    // from gallery
                    String picturePath = intent.getDataString();
                    ImageFileCompressor.saveCompressedImage(getActivity(),
                            picturePath, filePath, true);
                } else {
                    // from camera
                    String output = Consts.tmpDirPath + "upload2.jpg";
                    // The camera output is compressed into a second file so that the source
                    // upload.jpg is not overwritten while it is being read.
                    ImageFileCompressor.saveCompressedImage(getActivity(),
                            filePath, output, false);
                    filePath = output;
                }

                // Both callback styles are answered with the same file Uri and then cleared, so a
                // later result cannot answer them again.
                Uri result = Uri.fromFile(new File(filePath));
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                if (mUploadMessageAndroid5 != null) {
                    if (result != null) {
                        mUploadMessageAndroid5.onReceiveValue(new Uri[]{result});
                    } else {
                        mUploadMessageAndroid5.onReceiveValue(new Uri[]{});
                    }
                    mUploadMessageAndroid5 = null;
                }
            } catch (Exception e) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (mUploadMessageAndroid5 != null) {
                    mUploadMessageAndroid5.onReceiveValue(null);
                    mUploadMessageAndroid5 = null;
                }
            }
        } else {
            // A cancelled or failed pick still has to answer the WebView, or its file input stays
            // waiting.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadMessageAndroid5 != null) {
                mUploadMessageAndroid5.onReceiveValue(null);
                mUploadMessageAndroid5 = null;
            }
        }
    }

    /**
     * The openFileChooser overloads match signatures that older WebView versions call through
     * reflection, which is why they are marked unused. On API 21 and above, onShowFileChooser is
     * the entry point.
     */
    private class MineBexWebChromeClient extends WebChromeClient {
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            getPictureWithPermissionCheck(acceptType, getActivity());
        }

        /**
         * Stores the array callback and opens the same chooser flow as the single-Uri path.
         */
        @SuppressWarnings("unused")
        public void openFileChooserAndroid5(ValueCallback<Uri[]> uploadMsg) {
            mUploadMessageAndroid5 = uploadMsg;
            getPictureWithPermissionCheck("", getActivity());
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }


        /**
         * Returning true tells the WebView that the app now owns filePathCallback and will invoke
         * it.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileChooserAndroid5(filePathCallback);
            return true;
        }

        /**
         * Each page title resets the default share text to the title and the share URL to the
         * current page. If the WebView has no URL, all three share fields are cleared.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view.getUrl() != null) {
                shareUrl = view.getUrl();
                shareContent = title;
            } else {
                shareUrl = "";
                shareContent = "";
                imgUrl = "";
            }
        }

        /**
         * Inside the home screen the bar is hidden and never updated. Otherwise it is shown when
         * progress is below 100 and hidden once progress reaches 100.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (isFromHomeActivity) {
                if (mLoadingProgressBar.getVisibility() == View.VISIBLE) {
                    mLoadingProgressBar.setVisibility(View.GONE);
                }
            } else {
                if (newProgress < 100 && mLoadingProgressBar.getVisibility() == View.GONE) {
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                }
                mLoadingProgressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    mLoadingProgressBar.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }


    /**
     * Only URLs that start with "http" and differ from mLastUrl are recorded. This method runs
     * from both shouldOverrideUrlLoading and onPageStarted, and the second call for the same URL
     * is a no-op. H5Monitor receives the new URL together with the previous one before mLastUrl
     * advances.
     */
    protected void recordLastLoading(WebView view, String url) {
        if (url.startsWith("http") && !TextUtils.equals(mLastUrl, url)) {
            Map map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(mLastUrl)) {
                try {
                    map.put("last_url", URLEncoder.encode(mLastUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            try {
                map.put("url", URLEncoder.encode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }

            H5Monitor.getInstance().setLastUrl(url, mLastUrl);
            mLastUrl = url;
        }
    }

    /**
     * Returns true to block the WebView's own load when a URL handler consumed the URL or when
     * validUrl rejects it.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        recordLastLoading(view, url);
        if (mHandlers.dispatchUrl(url, getActivity(), webView, null)) {
            return true;
        } else if (!validUrl(url)) {
            // 无法识别的scheme, 拦截
            return true;
        }
        return false;
    }

    protected boolean validUrl(String url) {
        // URL合法
        return url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("ftp://")
                || url.startsWith("")
                || url.startsWith("file://")
                || url.startsWith("data://");
    }

    /**
     * mIsLastTMinebex is computed from mLastUrl before recordLastLoading updates it, so the flag
     * describes the previous URL and not the one now starting.
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (mLastUrl != null && mLastUrl.contains("")) {
            mIsLastTMinebex = true;
        } else {
            mIsLastTMinebex = false;
        }
        H5Monitor.getInstance().startPageAt(url, mOncreateStartTime);
        recordLastLoading(webView, url);
    }

    /**
     * Stops H5Monitor timing for the URL and ends any pull-to-refresh spinner before the
     * blank-page check runs.
     */
    protected void onPageFinished(WebView view, String url) {
        H5Monitor.getInstance().stopPage(url);
        if (mPullToRefreshWebView != null) {
            mPullToRefreshWebView.onRefreshComplete();
        }
        // Counts consecutive about:blank finishes. For example, blank, blank, blank reaches 3,
        // which stops loading and finishes the activity unless it was opened from home, while
        // blank, page, blank resets the count at the real page.
        if ("about:blank".equals(url)) {
            mCountBlank++;
            if (mCountBlank >= 3) {
                mCountBlank = 0;
                webView.stopLoading();
                if (!isFromHomeActivity) {
                    getActivity().finish();
                }
            }
        } else {
            mCountBlank = 0;
        }

        // 未出错时隐藏错误页
        if (!isError && mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Delegates most callbacks to the fragment's own methods and adds cache interception, error
     * pages and the refresh timeout.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * Maps each started URL to its wall-clock start time in milliseconds.
         */
        private HashMap<String, Long> pageStarted = new HashMap<>();

        /**
         * mFirstOverride is reset to false by loadUrl. The first override after a load may let the
         * WebView navigate by itself, and every later override that no handler consumes is sent to
         * Router and blocked. For example, loadUrl, then a redirect, stays in the WebView, but the
         * next link the user taps opens through Router.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            boolean firstOverride = true;
            if (!mFirstOverride) {
                firstOverride = true;
                mFirstOverride = true;
            } else {
                firstOverride = false;
            }
            // When the fragment-level check consumes the URL and the previous page set
            // mIsLastTMinebex, the WebView is stopped and the activity finished (unless it was
            // opened from home).
            if (WebViewFragment.this.shouldOverrideUrlLoading(view, url)) {
                mIsCurrentReload = true;
                if (mIsLastTMinebex) {
                    webView.stopLoading();
                    if (!isFromHomeActivity) {
                        getActivity().finish();
                    }
                }
                return true;
            } else {
                mIsCurrentReload = false;
                if (url != null && !url.contains("") && url.startsWith("http")) {
                    mIsLastTMinebex = false;
                }
            }
            // Before the first navigation is allowed to proceed, the current page's monitor timing
            // is paused.
            if (!firstOverride) {// 非首次跳转交给路由处理
                Router.openRouterOrUrl(webView.getContext(), url);
                return true;
            } else {
                H5Monitor.getInstance().pausePage(view.getUrl());
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          final String url) {
            if (mDisableCache == 0) {
                //去掉url中？之后的内容
                String matchUrl = url;
                if (url.contains("?")) {
                    matchUrl = url.substring(0, url.indexOf("?"));
                }
                String path = WebCacheUtils.getCachedPath(matchUrl);
                if (!TextUtils.isEmpty(path)) {
                    // The MIME type is taken from the full URL, while the cache lookup uses the
                    // URL without its query string.
                    String mimetype = WebCacheUtils.getMimeType(url);
                    WebResourceResponse response = new WebResourceResponse(mimetype,
                            "UTF-8", FileUtils.openInputStream(path.replace("file://", "")));
                    // Each cache hit posts message 200 with arg1 10000 after 300 ms. The handler
                    // passes that value to the activity's setSupportProgress.
                    Message message = Message.obtain();
                    message.arg1 = 10000; // fake progress
                    message.what = 200;
                    mNLHandler.sendMessageDelayed(message, 300);
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * This is the legacy error callback. Every error is reported to H5Monitor and to the
         * page-load listener, but the error page is shown only when the failing URL is the current
         * page or contains a fixed domain substring, so failing sub-resources on other hosts do
         * not replace the page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            H5Monitor.getInstance().setError(failingUrl, errorCode, description);
            if (mPageLoadListener != null) {
                mPageLoadListener.onLoadFailed();
            }
            if (TextUtils.equals(view.getUrl(), failingUrl) || (failingUrl != null && failingUrl.contains("beidian.com"))) {
                isError = true;
                showErrorPage(description);
            }

        }

        /**
         * The retry button clears isError, reloads originalUrl rather than the URL that failed,
         * and switches the empty view to its fetching state.
         */
        private void showErrorPage(String desc) {
            if (mEmptyView != null) {
                mEmptyView.resetAsEmpty(0, desc, null, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isError = false;
                        loadUrl();
                        mEmptyView.resetAsFetching();
                    }
                });
            }
        }

        /**
         * On API 23 and above this overload only reports to H5Monitor. Any exception from the
         * error object is swallowed, and no error page is shown from here.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    H5Monitor.getInstance().setError(
                            view.getUrl(),
                            error.getErrorCode(),
                            "https error " + error.getDescription());
                } catch (Throwable e) {
                }
            }
        }

        /**
         * HTTP error statuses are reported to H5Monitor on API 23 and above, and the page-load
         * listener is notified on every API level.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    H5Monitor.getInstance().setError(
                            view.getUrl(),
                            errorResponse.getStatusCode(),
                            "https error " + errorResponse.getReasonPhrase());
                } catch (Throwable e) {
                }
            }
            if (mPageLoadListener != null) {
                mPageLoadListener.onLoadFailed();
            }
        }

        /**
         * Cancelling the handler aborts the load instead of proceeding past the certificate error.
         * The flag and the monitor report follow, inside a catch-all.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                handler.cancel();
                //1. 设置当前网址为ssl error
                mIsSSLError = true;

                //2. 上报监控
                H5Monitor.getInstance().setError(view.getUrl(), error.getPrimaryError(), "https error " + error.getUrl());
            } catch (Throwable e) {
            }
        }

        /**
         * Records the start time, shows the loading overlay when the URL contains "bloading=1",
         * then runs the fragment's onPageStarted. After that, refreshing is marked as in progress.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStarted.put(url, System.currentTimeMillis());

            if (url.contains("bloading=1")) {
                showLoading("");
            }
            WebViewFragment.this.onPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
            isRefreshing = true;//标记一开始正在刷新

            // Message 1200 after 3 seconds ends a pull-to-refresh spinner that onPageFinished has
            // not yet ended.
            Message message = Message.obtain();
            message.what = 1200;
            mNLHandler.sendMessageDelayed(message, 3000);

        }

        /**
         * The fragment's onPageFinished runs before isRefreshing is cleared. Every finished page,
         * including about:blank, reports success to the page-load listener.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebViewFragment.this.onPageFinished(view, url);
            isRefreshing = false;
            if (mPageLoadListener != null) {
                mPageLoadListener.onLoadSuccess();
            }
        }
    }

    /**
     * The target is shared before the base class handles the click.
     */
    @Override
    public void onShareDialogClick(int pos) {
        shareToTarget(pos);
        super.onShareDialogClick(pos);
    }

    /**
     * Fills empty fields from fallbacks before sharing. An empty shareUrl takes the current
     * WebView URL, empty content takes the R.string.summary text, and an empty title takes that
     * content. So a page with only a title "Sale" shares "Sale" as both title and text.
     */
    private void shareToTarget(int pos) {
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = webView.getUrl();
        }
        String content = TextUtils.isEmpty(shareContent) ? getString(R.string.summary)
                : shareContent;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = content;
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = "";
        }
        // No thumbnail is built, so shareToPlatform receives null and 0 for the image arguments.
        Bitmap thumbitmap = null;
        shareToPlatform(pos, content, shareUrl, imgUrl, shareTitle, null, 0);
    }

    /**
     * freeMemory is called through reflection, so any failure, such as the method not existing on
     * the device's WebView, is ignored. Monitor timing for the current page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        try {
            WebView.class.getMethod("freeMemory").invoke(webView);
        } catch (Exception ignored) {
        }
        if (webView != null) {
            H5Monitor.getInstance().pausePage(webView.getUrl());
        }

    }

    /**
     * mIsLastTMinebex is set in onPageStarted and cleared by shouldOverrideUrlLoading. When set,
     * an intercepted navigation also closes the activity.
     */
    private boolean mIsLastTMinebex = false;
    /**
     * False means the next URL override is the first one after loadUrl and may be loaded by the
     * WebView itself.
     */
    private boolean mFirstOverride;
    /**
     * Records whether the last override was consumed by the fragment.
     */
    private boolean mIsCurrentReload = false;
    /**
     * Called from onCreateView and from the error page's retry. The WebView load is skipped when
     * the view is released or the fragment is detached, and in that case onLoadStart is not
     * reported either.
     */
    protected void loadUrl() {
        if (TextUtils.isEmpty(originalUrl)) {
            if (!isFromHomeActivity) {
                getActivity().finish();
            }
            return;
        }
        if (webView != null && getActivity() != null) {
            // Resetting this makes the navigation that follows count as the first one again in
            // MyWebViewClient.
            mFirstOverride = false;
            webView.loadUrl(originalUrl, generateHeaders(originalUrl, false));

            if (mPageLoadListener != null) {
                mPageLoadListener.onLoadStart();
            }
        }
    }

    /**
     * Unpauses, notifies resume listeners with the host activity, and then resumes monitor timing
     * for the current page.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (listeners != null) {
            for (LifeCycle cycle : listeners) {
                if (cycle instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) cycle).onResume(getActivity());
                }
            }
        }
        if (webView != null) {
            H5Monitor.getInstance().resumePage(webView.getUrl());
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so each one posts its work
     * to the UI thread before touching the WebView or the views.
     */
    protected class WebJsBridge {
        @JavascriptInterface
        public void reloadWithoutCache() {
            // Reloads the current URL with the nocache headers. Any failure, including a null URL,
            // is swallowed.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        webView.loadUrl(webView.getUrl(), generateHeaders(webView.getUrl(), true));
                    } catch (Exception e) {
                    }
                }
            });

        }

        /**
         * Acts only while message 1000 is pending, that is, within 200 ms after
         * fetchShareContentFromWebView. Removing the message stops the handler's fallback dialog,
         * so only one dialog opens.
         */
        @JavascriptInterface
        public void setShareContent(final String json) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mNLHandler.hasMessages(1000)) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            // getString throws when any of title, desc, image or url is missing.
                            // Then nothing is updated, the message stays queued, and the fallback
                            // dialog opens with the old share fields.
                            JSONObject jo = new JSONObject(json);
                            String title = jo.getString("title");
                            String desc = jo.getString("desc");
                            String image = jo.getString("image");
                            String url = jo.getString("url");
                            String platform = jo.optString("platform");
                            String callback = jo.optString("callback");

                            mNLHandler.removeMessages(1000);
                            shareTitle = title;
                            shareUrl = url;
                            imgUrl = image;
                            shareContent = desc;
                            // "weibo" is removed from the page's platform string. For example,
                            // "weixin_weibo" becomes "weixin_". If nothing is left, the previous
                            // sharePlatform is kept.
                            if (!TextUtils.isEmpty(platform)) {
                                platform = platform.replace("weibo", "");
                                if (!TextUtils.isEmpty(platform)) {
                                    sharePlatform = platform;
                                }
                            }
                            shareCallback = callback;
                            // Shares directly only when showShareDialog returns a position other
                            // than 0.
                            int pos = showShareDialog(getActivity(), sharePlatform);
                            if (pos != 0) {
                                shareToTarget(pos);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    private void fetchShareContentFromWebView() {
        // A pending message 1000 means a request is already in flight, so a second tap does not
        // inject the script again.
        if (mNLHandler.hasMessages(1000)) {
            return;
        }
        // The injected script passes the value of the element with id app_share_conf to the
        // bridge. Message 1000 after 200 ms is the fallback that shows the share dialog with the
        // current fields when the page never answers.
        webView.loadUrl("javascript:var a = document.getElementById('app_share_conf'); if(a != null) minebex.setShareContent(a.value)");
        mNLHandler.sendMessageDelayed(
                mNLHandler.obtainMessage(1000), 200);
    }

    /**
     * The id is read from the view tag while webView still exists, so RegisterManager can drop it.
     * Setting both fields to null afterwards makes the null checks elsewhere skip the released
     * view.
     */
    protected void releaseWebView() {
        if (webView != null) {
            String webInstanceId = (String) webView.getTag(R.string.communication_web_id_key);
            RegisterManager.getInstance().unregisterId(webInstanceId);
        }
        webViewUtils.release();
        webViewUtils = null;
        webView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Files in the temporary directory, including upload.jpg and upload2.jpg, are deleted on a
        // background executor so the main thread does not wait for file I/O.
        ThreadPools.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dirPath = new File(Consts.tmpDirPath);
                    if (dirPath.exists()) {
                        File[] files = dirPath.listFiles();
                        for (File file : files) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        releaseWebView();

        // Removing messages 200, 1000 and 1200 after the release stops any queued handler work
        // from running against a released view.
        removeMessage();

        // 删除内存中的取用户信息的任务
        if (mGetUserInfoTask != null && mGetUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Only a task that has not finished is cancelled. The interrupt flag lets the running
            // request be interrupted.
            mGetUserInfoTask.cancel(true);
            mGetUserInfoTask = null;
        }
        // Clearing the list ends all listener forwarding for this view.
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * These are the three message codes that mNLHandler handles.
     */
    private void removeMessage() {
        mNLHandler.removeMessages(200);
        mNLHandler.removeMessages(1000);
        mNLHandler.removeMessages(1200);
    }

    /**
     * EventBus delivers this on the main thread. Only type 0 is handled.
     */
    public void onEventMainThread(ShareChannel shareEvent) {
        if (shareEvent.type == 0) {// 分享成功回调JS
            if (webView != null) {
                // After 100 ms, the page-supplied callback runs as JavaScript when one was stored
                // by setShareContent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(shareCallback)) {
                            webView.loadUrl("javascript:" + shareCallback);
                        }
                    }
                }, 100);
            }
            // Listeners that implement OnShareListener are told that the share succeeded.
            if (listeners != null) {
                for (LifeCycle cycle : listeners) {
                    if (cycle instanceof LifeCycle.OnShareListener) {
                        ((LifeCycle.OnShareListener) cycle).shareSuccess(true);
                    }
                }
            }
        }
    }

    /**
     * navback按钮的时候调入
     */
    protected void navBackButtonPressed() {
        // Any OnCloseListener that returns false vetoes the close, and the loop stops at that
        // first veto. The activity finishes only when no listener objects and it was not opened
        // from home.
        if (listeners != null) {
            for (LifeCycle cycle : listeners) {
                if (cycle instanceof LifeCycle.OnCloseListener && !((LifeCycle.OnCloseListener) cycle).onClose(getActivity())) {
                    return;
                }
            }
        }
        if (!isFromHomeActivity) {
            getActivity().finish();
        }
    }

    /**
     * Declared static so the task does not hold a reference to the fragment. A failed request
     * returns null, and only a non-null result is saved through AccountManager on the main thread.
     */
    private static class UserInfoTask extends AsyncTask<Object, Object, MinebexUserInfo> {
        @Override
        protected MinebexUserInfo doInBackground(Object... arg0) {
            return fetchUserInfo(arg0);
        }

        @Override
        protected void onPostExecute(MinebexUserInfo userinfo) {
            storeUserInfo(userinfo);
        }

        protected MinebexUserInfo fetchUserInfo(Object... arg0) {
            try {
                GetUserInfoRequest userInfoRequest = new GetUserInfoRequest();
                return userInfoRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void storeUserInfo(MinebexUserInfo userinfo) {
            if (userinfo != null)
                AccountManager.saveUserInfo(userinfo);
        }
    }

    /**
     * Dispatches on msg.what. 200 forwards arg1 as the activity's progress and catches the failure
     * when the host is not a BaseActivity. 1000 is the share-dialog fallback, and 1200 ends a
     * spinner that is still refreshing.
     */
    protected NoLeakHandler mNLHandler = new NoLeakHandler(
            new NoLeakHandler.MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 200) {
                        try {
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).setSupportProgress(msg.arg1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 1000) {
                        int pos = showShareDialog(getActivity(), sharePlatform);

                        if (pos != 0) {
                            shareToTarget(pos);
                        }
                    } else if (msg.what == 1200) {
                        if (isRefreshing) {
                            isRefreshing = false;
                            if (mPullToRefreshWebView != null)
                                mPullToRefreshWebView.onRefreshComplete();
                        }
                    }
                }
            });

    /**
     * Number of consecutive about:blank finishes seen by onPageFinished. Reaching 3 closes the
     * page.
     */
    private int mCountBlank = 0;
    /**
     * The previous URL recorded by recordLastLoading. Null until the first URL that starts with
     * http.
     */
    private String mLastUrl;
    /**
     * Set true by onReceivedSslError.
     */
    private boolean mIsSSLError = false;
    private String lastDownUrl = "";


    /**
     * False once the WebView has been released.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * The URL of the previous history entry is read before goBack, so H5Monitor resumes timing on
     * the page being returned to. For example, with current index 2, entry 1's URL is used.
     */
    public void backWithWebView() {
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            webView.goBack();
            H5Monitor.getInstance().resumePage(backUrl);
        } else {
            // With no history left, the activity is finished and the monitor flushed, unless the
            // fragment is inside the home screen, in which case nothing happens.
            if (!isFromHomeActivity){
                getActivity().finish();
                H5Monitor.getInstance().flush();
            }
        }

    }

}
