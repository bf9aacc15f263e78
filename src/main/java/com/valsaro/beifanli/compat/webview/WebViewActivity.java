/*
 * Hosts a web page inside a pull-to-refresh WebView and links it to native features: saving
 * images, calendar events, file upload by camera or gallery, sharing, fullscreen video and
 * geolocation prompts. onCreate reads the start URL and flags from the Intent, normalizes the
 * scheme and configures the WebView. It then either lets UrlHandlerChain take the URL and closes,
 * or loads the URL with extra headers. Page events flow through MyWebViewClient and
 * MineBexWebChromeClient, which feed H5Monitor timing, progress, the error view and the
 * back-to-top button. Delayed messages 200, 1000 and 1200 handle progress, the share-dialog
 * timeout and the loading flag, and registered LifeCycle listeners get each activity callback and
 * may veto closing.
 */
package com.valsaro.beifanli.compat.webview;

import android.Manifest;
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
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.event.ShareChannel;
import com.handmark.pulltorefresh.library.CustomWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.monitor.H5Monitor;
import com.valsaro.minebex.communication.RegisterManager;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.hybrid.HybridActionAddCalenderEvent;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.model.net.request.GetUserInfoRequest;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.net.WebSSR;
import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.WebViewCleaner;
import com.valsaro.minebex.utils.url.UrlHandlerChain;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.webview.HBWebViewClient;
import com.valsaro.beifanli.DebugConfig;
import com.valsaro.beifanli.base.HybridCommonListener;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.activity.BDBaseWebviewActivity;
import com.valsaro.beifanli.base.event.ActionHolder;
import com.valsaro.beifanli.base.event.RefreshEvent;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageFileCompressor;
import com.valsaro.beifanli.base.utils.PlaceholderUtils;
import com.valsaro.beifanli.base.utils.WatermarkSaveFileHelper;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.d.CalendarReminder;
import com.valsaro.beifanli.compat.model.CalenderConfigModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LifeCycleListener so hybrid actions can register per-activity callbacks, and
 * HybridCommonListener so they can trigger image saving, the loading overlay, pull-to-refresh
 * switching and page refresh.
 */
@PageTag(id = true, value = "WebViewActivity")
public class WebViewActivity extends BDBaseWebviewActivity implements LifeCycleListener, HybridCommonListener {

    /**
     * Request code 0x65 (101); onActivityResult sends OK results with this code to
     * handlePickResult, which passes the returned URI on without compression.
     */
    public static final int REQUEST_CODE_CAMERA = 0x65;

    private static final String TAG = "WebViewActivity";

    public static final String PERF_INVALID_H5_TAG = "perf_invalid_h5";
    /**
     * Fine and coarse location are requested together whenever a page asks for geolocation.
     */
    private static final String[] LOCATION_PERMISSIONS =
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Attached to the WebView in onCreate before any load; released and nulled in releaseWebView.
     */
    protected WebViewCleaner webViewJsHelper;
    /**
     * Set when the main page fails to load; while true, onPageFinished leaves the error view
     * visible. The retry click clears it.
     */
    private boolean errorPageShown = false;

    /**
     * 页面标题
     */
    protected String title;

    /**
     * Pending callback for the Uri[] file chooser; uploadCallback below holds the single-Uri form.
     * Whichever is set is answered once, with a result, an empty array or null, and is then
     * cleared, so the page is not left waiting across two pickers.
     */
    public ValueCallback<Uri[]> uploadCallbackAboveL;
    protected ValueCallback<Uri> uploadCallback;
    /**
     * The inner view of pullToRefreshWebView; releaseWebView nulls it, so code that can run after
     * onDestroy has to check it.
     */
    public WebView webView;
    /**
     * Owns pull-to-refresh; its spinner is ended by onPageFinishedInternal or by the 1200 message.
     */
    protected HBWebView pullToRefreshWebView;
    /**
     * True from onPageStarted until onPageFinished, or until the 3-second 1200 message clears it;
     * while true the share button only shows a toast.
     */
    protected boolean pageLoading;
    protected boolean pullToRefreshEnabled = true;

    private ProgressBar progressBar;
    private EmptyView emptyView;

    // 全屏视频容器
    private FrameLayout videoContainer;

    /**
     * The page to load: set from the Intent, rewritten by normalizeUrlScheme, replaced by
     * onNewIntent and reloaded by the error-view retry.
     */
    @IdTag("url")
    protected String url = "";
    /**
     * Share fields are filled from the page by setShareContent; onShareMenuClick fills any left
     * empty with defaults before sharing.
     */
    protected String shareTitle = "";
    protected String shareImage = "";
    protected String shareUrl = "";
    protected String shareDesc = "";
    /**
     * JavaScript that runs after a successful share event; set from the page's callback field.
     */
    protected String shareCallbackScript = "";
    /**
     * Platform list passed to showShareDialog; the page may replace it through setShareContent.
     */
    protected String sharePlatform = "weixin_timeline_qq_qzone_copy";
    /**
     * Elapsed realtime at onCreate; passed to H5Monitor.startPageAt on every page start, so later
     * pages are also timed from activity creation.
     */
    private long startTime = 0;
    /**
     * Created lazily by addListener and null until the first registration, which is why every loop
     * over it checks for null first.
     */
    private List<LifeCycle> lifeCycleListeners;
    /**
     * Last http URL reported to H5Monitor; used to skip repeat reports and to set finishOnLoad.
     */
    private String lastUrl;
    /**
     * 0, the default and also the value when the extra is missing or not a number, lets
     * shouldInterceptRequest serve files from WebCacheUtils; any other value skips the cache.
     */
    protected int disableCache;

    /**
     * Looked up on the first scroll, after the stub has been inflated.
     */
    protected View backToTopView;

    /**
     * From the dontModifyTitle extra; when true, page titles never replace the center title.
     */
    private boolean dontModifyTitle;

    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Singleton chain consulted for every navigation in shouldOverrideUrl.
     */
    protected UrlHandlerChain urlHandlerChain;
    /**
     * When true, a navigation taken by UrlHandlerChain also closes the activity; set in
     * onPageStartedInternal and cleared by ordinary http navigations.
     */
    private boolean finishOnLoad = false;
    private boolean handledByApp = false;

    /**
     * From the hide_back_to_top extra; any nonzero value keeps the back-to-top button hidden.
     */
    private boolean hideBackToTop;
    /**
     * Count of about:blank finishes in a row; any other page resets it.
     */
    private int blankPageCount = 0;
    /**
     * Long-screenshot helper bound to the WebView; gets page, thumbnail and current URLs from
     * setShareContent.
     */
    private LongScreenshotHelper shareHelper;
    /**
     * Its id is the container passed to the screenshot fragment.
     */
    private View screenCaptureView;
    /**
     * Created once by getNegativeCallback and reused for each denial dialog.
     */
    private CalendarPermissionCallback negativeCallback;
    /**
     * Set by the hybrid action before the calendar flow; gets true or false when an attempt ends.
     */
    private HybridActionAddCalenderEvent.AddCalenderEventResultCallback calendarResultCallback;

    /**
     * Cancelled in onDestroy if it has not finished.
     */
    protected UserInfoTask userInfoTask;

    /**
     * Set false in onResume and true in onPause.
     */
    protected boolean paused;

    @Override
    public void addListener(LifeCycle listener) {
        // Duplicates are not filtered, so a listener added twice gets each callback twice.
        if (lifeCycleListeners == null) {
            lifeCycleListeners = new ArrayList<LifeCycle>();
        }
        lifeCycleListeners.add(listener);
    }

    @Override
    public void removeListener(final LifeCycle listener) {
        //TODO 为啥添加handler???
        if (lifeCycleListeners != null) {
            // Removal is posted to the main looper instead of done at once, so a listener that
            // removes itself while the activity loops over the list changes it only after that
            // loop ends.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lifeCycleListeners.remove(listener);
                }
            });
        }
    }

    @Override
    public void removeAllSpecifyListener(Class clz) {
        if (lifeCycleListeners == null) {
            return;
        }
        // Matches the exact runtime class only, so instances of subclasses of clz stay registered;
        // the iterator removes entries from the list in place.
        Iterator<LifeCycle> iterator = lifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getClass().equals(clz)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void saveImgWithCheck(String imageUrl, final String successMessage, final HybridActionCallback callback) {
        // The save runs only after storage permission is granted; on denial nothing is called
        // here.
        XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                saveImgToGallery(imageUrl, successMessage, callback);
            }
        });
    }

    @Override
    public void saveImgsWithCheck(final JSONArray urls, final String successMessage, final HybridActionCallback callback) {
        XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                saveImgsToGallery(urls, successMessage, callback);
            }
        });
    }

    public void addCalendarEventWithCheck(final CalenderConfigModel configModel) {
        // Read and write calendar permissions are requested together. On denial the result
        // callback gets false at once. If the user chose never to be asked again, a dialog points
        // to settings and getNegativeCallback handles its buttons.
        XXPermissions.with(this).permission(Permission.READ_CALENDAR, Permission.WRITE_CALENDAR).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                addCalendarEvent(configModel);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (calendarResultCallback != null) {
                    calendarResultCallback.onResult(false);
                }
                if (never) {
                    PermissionsHelper.showPermissionDialogWithCallback(WebViewActivity.this, R.string.write_calendar_permission_request, false, getNegativeCallback());
                }
            }
        });
    }

    /**
     * Holds the activity weakly, so a pending settings dialog does not keep a destroyed activity
     * in memory; cancel reports false only while the activity is still reachable.
     */
    private static class CalendarPermissionCallback implements PermissionsHelper.NegativeCallBack {

        private WeakReference<WebViewActivity> activityRef;

        public CalendarPermissionCallback(WebViewActivity webViewActivity) {
            activityRef = new WeakReference<>(webViewActivity);
        }

        @Override
        public void onGoToSettings() {
            // Only tracks the tap; the result callback is not called on this path.
            PageTracker.getInstance().sendEvent("日历权限_去设置点击", null);
        }

        @Override
        public void onCancel() {
            WebViewActivity webViewActivity = activityRef.get();
            if (webViewActivity == null) {
                return;
            }
            if (webViewActivity.calendarResultCallback != null) {
                webViewActivity.calendarResultCallback.onResult(false);
            }
        }
    }

    /**
     * 将宝贝添加到日历
     *
     * @param calenderConfigModel 日历设置模型
     */
    public void addCalendarEvent(CalenderConfigModel calenderConfigModel) {
        // CalendarReminder derives the reminder offset in minutes from alertDate and startDate.
        long minuteBefore = CalendarReminder.getMinutesBefore(calenderConfigModel.alertDate, calenderConfigModel.startDate);
        // The event description is the notes followed directly by the URL, with no separator; the
        // boolean from CalendarReminder is passed on as the result.
        boolean success = CalendarReminder.addCalendarEvent(this, calenderConfigModel.title, calenderConfigModel.notes + calenderConfigModel.url,
                calenderConfigModel.startDate, calenderConfigModel.endDate, minuteBefore, CalendarReminder.label);
        if (calendarResultCallback != null) {
            calendarResultCallback.onResult(success);
        }
    }

    /**
     * Lazy, so the same callback instance serves every denial dialog for this activity.
     */
    private CalendarPermissionCallback getNegativeCallback() {
        if (negativeCallback == null) {
            negativeCallback = new CalendarPermissionCallback(this);
        }
        return negativeCallback;
    }

    public void setCalendarResultCallback(HybridActionAddCalenderEvent.AddCalenderEventResultCallback calenderEventResultCallback) {
        this.calendarResultCallback = calenderEventResultCallback;
    }

    /**
     * Saves several images through WatermarkSaveFileHelper and shows the loading overlay from
     * start to finish. On success the toast uses successMessage or a default text and the callback
     * gets code 200. On failure the callback gets an invalid url error.
     */
    public void saveImgsToGallery(JSONArray urls, final String successMessage, final HybridActionCallback callback) {
        WatermarkSaveFileHelper watermarkSaveFileHelper = new WatermarkSaveFileHelper(mContext, urls);
        watermarkSaveFileHelper.setSaveFileStateListener(new BaseSaveFileHelper.SaveFileStateListener() {
            @Override
            public void onSaveStart() {
                showLoading("");
            }

            @Override
            public void onSaveFinish(boolean success) {
                if (success) {
                    String message = TextUtils.isEmpty(successMessage) ? "保存图片成功" : successMessage;
                    ToastUtil.show(WebViewActivity.this, message);
                    callback.actionDidFinish(null, 200);
                } else {
                    ToastUtil.show(WebViewActivity.this, "");
                    notifyImageSaveFailed(callback);
                }
                // Runs after either branch, so the overlay never outlives the save.
                dismissLoading();
            }
        });
        watermarkSaveFileHelper.execute();
    }

    public void saveImgToGallery(String imageUrl, final String successMessage, final HybridActionCallback callback) {
        // Downloads one image with ImageLoader and writes it with BdUtils.saveImage; only a Bitmap
        // result is written. A load failure, a false save result or an exception each end in
        // notifyImageSaveFailed.
        ImageLoader.with(this).load(imageUrl).setListener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {

            }

            @Override
            public void onLoadFailed(View view, String failingUrl, String failReason) {
                ToastUtil.show(WebViewActivity.this, "");
                notifyImageSaveFailed(callback);
            }

            @Override
            public void onLoadSuccessed(View view, String failingUrl, Object imageInfo) {
                if (imageInfo != null && imageInfo instanceof Bitmap) {
                    try {
                        Bitmap img = (Bitmap) imageInfo;
                        if (BdUtils.saveImage(WebViewActivity.this, img)) {
                            ToastUtil.show(WebViewActivity.this, successMessage);
                            callback.actionDidFinish(null, 200);
                        } else {
                            ToastUtil.show(WebViewActivity.this, "");
                            notifyImageSaveFailed(callback);
                        }
                    } catch (Exception e) {
                        ToastUtil.show(WebViewActivity.this, "");
                        notifyImageSaveFailed(callback);
                    }
                }
            }
        }).start();
    }

    /**
     * Null-safe; reports the failure as an invalid url parameter, the same shape every failed save
     * here returns to the hybrid side.
     */
    private void notifyImageSaveFailed(final HybridActionCallback callback) {
        if (callback != null) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results, after the base class has handled them, to each listener
        // that implements OnRequestPermissionsResultListener.
        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) lifeCycle).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    private void normalizeUrlScheme() {
        // Empty URLs are left alone. When the debug web-http flag is off, http URLs on two shop
        // host families are upgraded to https. Then, on one device brand or when the flag is on,
        // any https URL is downgraded to http, so on that brand the downgrade wins even after an
        // upgrade. Only the first scheme occurrence is replaced.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        boolean needHttpProtocol = DebugConfig.getInstance().getWebHttp();

        if (!DebugConfig.getInstance().getWebHttp()) {
            String host = Uri.parse(url).getHost();
            if (url.startsWith("http://") && host != null &&
                    (host.contains("shop.example") || host.contains("mall.example"))) {
                url = url.replaceFirst("http://", "https://");
            }
        }
        // 锤子手机，所有的加载都强制降为http
        if ((!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.contains("SMARTISAN")) || needHttpProtocol) {
            if (url.startsWith("https://")) {
                url = url.replaceFirst("https://", "http://");
            }
        }
    }

    /**
     * 配置 window样式
     */
    private void setupWindow() {
        //adjustResize模式，当软键盘弹起时界面会压缩，给软键盘腾出位置
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //api 21 以上开启整页绘制
        if (Build.VERSION.SDK_INT >= 21) {
            // Makes WebView render the whole document instead of only the visible part, which
            // costs memory. The setting is process-wide and exists from API 21.
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the H5Monitor page timing includes activity setup.
        startTime = SystemClock.elapsedRealtime();

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setupWindow();
        title = intent.getStringExtra("title");
        dontModifyTitle = intent.getBooleanExtra("dontModifyTitle", false);
        String paramUrl = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(paramUrl)) {
            url = paramUrl;
        }

        // Runs before any load, so both tryHandleUrlInternally and loadInitialUrl see the
        // rewritten URL.
        normalizeUrlScheme();

        // HBRouter.getInt reads the extra; any nonzero value hides the button.
        hideBackToTop = HBRouter.getInt(intent.getExtras(), "hide_back_to_top", 0) != 0;

        try {
            // disable_cache arrives as a string; a value that is not a number leaves disableCache
            // at 0, so the local cache stays on.
            if (intent.getStringExtra("disable_cache") != null) {
                disableCache = Integer.parseInt(intent.getStringExtra("disable_cache"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mh5ImageUrl = intent.getStringExtra("title_image_url");
        // A title image takes priority over the title text; with neither, the center title is
        // cleared.
        if (!TextUtils.isEmpty(mh5ImageUrl)) {
            addCenterLogoByUrl(mh5ImageUrl);
        } else if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        } else {
            setCenterTitle("");
        }
        urlHandlerChain = UrlHandlerChain.getInstance();

        progressBar = findViewById(R.id.webview_loading_progressbar);
        emptyView = findViewById(R.id.empty_view);
        pullToRefreshWebView = findViewById(R.id.activity_webview);
        videoContainer = findViewById(R.id.fl_video_container);

        // The extra name is spelled defautlRefresh; the text false or 0 turns off pull-to-refresh
        // for the page.
        boolean isDefaultRefresh = TextUtils.equals(intent.getStringExtra("defautlRefresh"), "false")
                || TextUtils.equals(intent.getStringExtra("defautlRefresh"), "0");
        if (isDefaultRefresh) {
            pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        webView = pullToRefreshWebView.getRefreshableView();

        // webview 注入唯一ID
        String uniqueIdTag = System.currentTimeMillis() + "";
        // A millisecond timestamp serves as this WebView's id; releaseWebView reads it back to
        // unregister from RegisterManager.
        webView.setTag(R.string.communication_web_id_key, uniqueIdTag);

        webViewJsHelper = new WebViewCleaner();
        webViewJsHelper.attachWebView(webView);
        WebSettings settings = webView.getSettings();

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        // 不保存密码
        settings.setSavePassword(false);

        // Pages loaded from file URLs may not read other file URLs or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Removes interfaces that older platform versions inject by default, so page scripts
        // cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Exposes WebViewJsBridge to page scripts; only its methods annotated with
        // JavascriptInterface can be called.
        webView.addJavascriptInterface(new WebViewJsBridge(), "");
        String originalUserAgent = "";
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // Compatibility mode lets an https page load some http sub-resources, such as
                // images, instead of blocking all of them.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            //避免多次重启Web页面后Hybrid字符串重复添加
            originalUserAgent = settings.getUserAgentString();
            if (!TextUtils.isEmpty(originalUserAgent) && originalUserAgent.contains(" Hybrid/1.0.1 ")) {
                originalUserAgent = originalUserAgent.substring(0, originalUserAgent.indexOf("Hybrid/1.0.1 "));
            }

            settings.setUserAgentString(originalUserAgent + String.format(" Hybrid/1.0.1 beifanli/%1$s (Android)", DeviceInfo.getVersionName(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote debugging of page content is on only when logging is enabled.
        if (LogUtils.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new MineBexWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Pull-down reloads the current URL with the pull-to-refresh headers; unless a logo fills
        // the center, the title is first refreshed from the page.
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                try {
                    String title = webView.getTitle();
                    if (!TextUtils.isEmpty(title) && mLogoView == null) {
                        setCenterTitle(shortenTitle(title));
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
        registerForContextMenu(webView);

        // Needs webView to be a ScrollChangedListenableWebView; the cast throws otherwise.
        setupScrollListener();

        // Uses the raw Intent URL, not the url that normalizeUrlScheme rewrote.
        checkDisablePull(getIntent(), paramUrl);

        // If UrlHandlerChain takes the start URL, the activity finishes without loading a page,
        // and the rest of this onCreate still runs.
        boolean handled = tryHandleUrlInternally();
        if (!handled) {
            loadInitialUrl();
        }
        // Subscribes to ShareChannel, ActionHolder and RefreshEvent; onDestroy unsubscribes.
        EventBus.getDefault().register(this);

        screenCaptureView = findViewById(R.id.container_screen_capture);
        // Created after the WebView is configured and bound to it for long screenshots.
        shareHelper = new LongScreenshotHelper(this, webView);
    }

    @Override
    public void onLeftButtonClick() {
        onBackPressed();
    }

    @Override
    public void onShareButtonClick() {
        // While a page is loading, sharing is refused with a toast; otherwise the page is asked
        // for its share data first.
        if (pageLoading) {
            ToastUtil.show(this, "");
        } else {
            requestShareContent();
        }
    }

    public Map<String, String> buildHeaders(String newUrl, boolean isPullToRefresh) {
        // Returns a new map on each call. A pull-to-refresh adds an empty If-Modified-Since
        // header, and a host starting with the given shop prefix gets extra headers from
        // WebSSR.setClientPipe. A URL without a host can carry only the refresh header.
        Map<String, String> header = new HashMap<String, String>();
        if (isPullToRefresh) {
            header.put("If-Modified-Since", "");
        }

        Uri uri = Uri.parse(newUrl);
        if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
            final String host = uri.getHost();
            if (host.startsWith("m.shop.example")) {
                WebSSR.setClientPipe(header);
            }
        }
        return header;
    }

    /**
     * On the first scroll the back-to-top stub is inflated; after that the stub id no longer
     * resolves, so later scrolls skip it. The button shows only while scrolling upward more than
     * one screen height down. With a 2000-pixel screen, moving from 3100 to 3000 shows it, while
     * scrolling down, or being at 1500, hides it. hideBackToTop overrides both cases.
     */
    public void setupScrollListener() {

        ((PullToRefreshWebView.ScrollChangedListenableWebView) webView).
                setOnScrollChangedListener(new PullToRefreshWebView.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged(int scrollY, int oldScrollY) {
                        ViewStub viewStub = findViewById(R.id.webview_back_top);
                        if (viewStub != null) {
                            viewStub.inflate();
                        }

                        if (backToTopView == null) {
                            backToTopView = findViewById(R.id.img_back_top);
                            backToTopView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap jumps to the top at once and hides the button until
                                    // the next upward scroll past one screen.
                                    webView.scrollTo(0, 0);
                                    backToTopView.setVisibility(View.GONE);
                                }
                            });
                        }
                        if (hideBackToTop) {
                            backToTopView.setVisibility(View.GONE);
                            return;
                        }
                        if (scrollY < oldScrollY && scrollY > CommonUtils.getScreenHeight(WebViewActivity.this)) {
                            backToTopView.setVisibility(View.VISIBLE);
                        } else {
                            backToTopView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void showLoading(String message) {
        // Shows the full-page loading overlay with the given message; dismissLoading hides it and
        // clears the text.
        TextView messageView = findViewById(R.id.web_text_loading);
        messageView.setText(message);
        findViewById(R.id.web_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        TextView messageView = findViewById(R.id.web_text_loading);
        messageView.setText("");
        findViewById(R.id.web_loading).setVisibility(View.GONE);

    }

    @Override
    public void disablePullToRefresh() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.disablePullToRefresh();
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback) {
        // Single-Uri chooser entry; the callback is kept until the picker result or a denial
        // answers it.
        this.uploadCallback = callback;
        requestStoragePermissionThenPick("", this);
    }

    @Override
    public void hybridRefresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void enablePullToRefresh() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.enablePullToRefresh();
        }
    }

    public void applyInitialScaleAndViewport(int mh5ViewportInitialScale, int mh5ViewportWidthEqualsDevice, int mh5WebViewOverview) {
        // A negative scale leaves the current scale unchanged. Each viewport flag acts only when
        // it equals 1, and then only turns its setting on, never off.
        if (mh5ViewportInitialScale >= 0) {
            webView.setInitialScale(mh5ViewportInitialScale);
        }
        if (mh5ViewportWidthEqualsDevice == 1) {
            webView.getSettings().setUseWideViewPort(true);
        }
        if (mh5WebViewOverview == 1) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }
    }

    private boolean tryHandleUrlInternally() {
        // dispatchUrl gets a new Handler on the main thread; when it returns true the activity
        // finishes and no page is loaded.
        boolean isHandled = UrlHandlerChain.getInstance().dispatchUrl(url, this, webView, new Handler());
        if (isHandled) {
            finish();
            return true;
        }
        return false;
    }

    private void requestStoragePermissionThenPick(final String acceptType, final Activity activity) {
        // Storage permission gates the chooser dialog. On denial both pending upload callbacks are
        // answered with null and cleared, which ends the page's wait for a file.
        XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                showImageChooser(acceptType, activity);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                if (uploadCallbackAboveL != null) {
                    uploadCallbackAboveL.onReceiveValue(null);
                    uploadCallbackAboveL = null;
                }
            }
        });
    }


    private void requestCameraPermissionThenCapture(Activity activity) {
        // Camera permission gates the capture; on denial the pending callbacks are answered with
        // null, the same as on the storage path.
        XXPermissions.with(this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                openCamera(activity);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                if (uploadCallbackAboveL != null) {
                    uploadCallbackAboveL.onReceiveValue(null);
                    uploadCallbackAboveL = null;
                }
            }
        });
    }

    public void showImageChooser(final String acceptType, final Activity activity) {
        // Offers two items: index 0 asks for camera permission and then captures; index 1 opens
        // the gallery with request code 300. The dialog is not cancelable by back or outside taps,
        // so it ends through an item or through Cancel, which sends null.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                        if (uploadCallbackAboveL != null) {
                            uploadCallbackAboveL.onReceiveValue(null);
                            uploadCallbackAboveL = null;
                        }
                    }
                });

        builder.setItems(new String[]{"", ""},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                requestCameraPermissionThenCapture(activity);
                                break;
                            case 1:
                                // The gallery result comes back with code 300, which
                                // onActivityResult sends to handleCaptureResult for compression.
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                pickIntent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                BdUtils.startActivityForResultSafe(activity, pickIntent, 300);
                                break;
                            default:
                                break;
                        }
                    }
                });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    void openCamera(Activity activity) {
        // The camera writes its photo to upload.jpg in the temp directory, shared through
        // CommonFileProvider; the result returns with code 100, and onActivityResult then
        // compresses that file.
        Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File tmpFileUri = new File(Consts.tmpDirPath, "upload.jpg");
        captureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                CommonFileProvider.getUriForFile(this, tmpFileUri));
        BdUtils.startActivityForResultSafe(activity, captureIntent, 100);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners see every result first. Then, for RESULT_OK only, code 200 is ignored,
        // REQUEST_CODE_CAMERA (101) goes to handlePickResult, and every other code, including
        // camera 100 and gallery 300, goes to handleCaptureResult. Any result other than OK
        // answers pending upload callbacks with null, so a cancelled picker or camera releases the
        // page.
        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) lifeCycle).onActivityResult
                            (requestCode, resultCode, data);
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                handlePickResult(data);
            } else {
                handleCaptureResult(requestCode, data);
            }
        } else {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (uploadCallbackAboveL != null) {
                uploadCallbackAboveL.onReceiveValue(null);
                uploadCallbackAboveL = null;
            }
        }
    }

    private void handleCaptureResult(int requestCode, Intent data) {
        // For gallery code 300 the picked content is compressed into upload.jpg; otherwise the
        // camera's upload.jpg is compressed into upload2.jpg and that path is used. The file URI
        // then goes to whichever callback is pending. If compression or data access throws, for
        // example on a null Intent with code 300, both callbacks get null instead.
        try {
            String picPath = Consts.tmpDirPath + "upload.jpg";
            if (requestCode == 300) {
                ImageFileCompressor.saveCompressedImage(this, data.getDataString(), picPath, true);
            } else {
                String compressedPath = Consts.tmpDirPath + "upload2.jpg";
                ImageFileCompressor.saveCompressedImage(this, picPath, compressedPath, false);
                picPath = compressedPath;
            }

            Uri path = Uri.fromFile(new File(picPath));
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(path);
                uploadCallback = null;
            }
            if (uploadCallbackAboveL != null) {
                if (path != null) {
                    uploadCallbackAboveL.onReceiveValue(new Uri[]{path});
                } else {
                    uploadCallbackAboveL.onReceiveValue(new Uri[]{});
                }
                uploadCallbackAboveL = null;
            }
        } catch (Exception e) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (uploadCallbackAboveL != null) {
                uploadCallbackAboveL.onReceiveValue(null);
                uploadCallbackAboveL = null;
            }
        }
    }

    private void handlePickResult(Intent data) {
        // Passes the returned URI on unchanged; a missing Intent or URI becomes null for the
        // single callback and an empty array for the array callback.
        Uri result = (data == null) ? null : data.getData();
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
        if (uploadCallbackAboveL != null) {
            if (result != null) {
                uploadCallbackAboveL.onReceiveValue(new Uri[]{result});
            } else {
                uploadCallbackAboveL.onReceiveValue(new Uri[]{});
            }
            uploadCallbackAboveL = null;
        }
    }

    protected void recordPageUrl(WebView view, String url) {
        // URLs not starting with http, and repeats of the previous URL, are ignored, so calls from
        // both shouldOverrideUrl and onPageStartedInternal for one navigation report it only once.
        if (!url.startsWith("http") || TextUtils.equals(lastUrl, url)) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(lastUrl)) {
            try {
                params.put("last_url", URLEncoder.encode(lastUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }

        }
        try {
            params.put("url", URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        // H5Monitor gets the new URL together with the previous one, and only then does lastUrl
        // move forward.
        H5Monitor.getInstance().setLastUrl(url, lastUrl);

        lastUrl = url;
    }

    /**
     * webview是否拦截一条url
     * 1 不支持的协议
     * 2 由UrlHandlerChain处理的链接
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Recorded before dispatch, so H5Monitor tracks even URLs the chain takes.
        recordPageUrl(view, url);

        // A URL the chain handles is blocked in the WebView; otherwise the WebView keeps it only
        // when isSupportedScheme accepts it.
        if (urlHandlerChain.dispatchUrl(url, this, webView, null)) {
            return true;
        }
        // 是否不支持的协议
        return !isSupportedScheme(url);
    }

    /**
     * 是否支持的url
     */
    protected boolean isSupportedScheme(String url) {
        if (url.startsWith("http://")) {
            return true;
        }
        if (url.startsWith("https://")) {
            return true;
        }
        if (url.startsWith("ftp://")) {
            return true;
        }
        if (url.startsWith("")) {
            return true;
        }
        if (url.startsWith("file://")) {
            return true;
        }
        return url.startsWith("data://");
    }

    public void onPageStartedInternal(WebView view, String url, Bitmap favicon) {
        // finishOnLoad is decided from lastUrl before recordPageUrl updates it, so it reflects the
        // page before this one.
        if (lastUrl != null && lastUrl.contains("")) {
            finishOnLoad = true;
        } else {
            finishOnLoad = false;
        }
        // Starts H5Monitor timing for this URL from the activity's startTime.
        H5Monitor.getInstance().startPageAt(url, startTime);

        recordPageUrl(view, url);
    }

    protected void onPageFinishedInternal(WebView view, String url) {
        // Stops H5Monitor timing and ends any pull-to-refresh spinner.
        H5Monitor.getInstance().stopPage(url);

        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.onRefreshComplete();
        }

        // Three about:blank finishes in a row close the activity: blank, blank, blank gives counts
        // 1, 2, 3 and finishes on the third, while any real page in between resets the count to 0.
        if ("about:blank".equals(url)) {
            blankPageCount++;
            if (blankPageCount >= 3) {
                blankPageCount = 0;
                webView.stopLoading();
                finish();
            }
        } else {
            blankPageCount = 0;
        }
    }

    @Override
    public void onShareDialogClick(int which) {
        onShareMenuClick(which);
        super.onShareDialogClick(which);
    }

    private void onShareMenuClick(int which) {
        // Item 16 is the long-screenshot share: shareScreenshot runs first, and then without a
        // network a toast is shown and the fragment is not opened.
        if (which == 16) {
            if (shareHelper != null) {
                shareHelper.shareScreenshot();
            }
            if (!NetUtils.isNetworkConnected(this)) {
                ToastUtils.showResId(R.string.error_no_net);
                return;
            }
            if (shareHelper != null) {
                shareHelper.showFragment(screenCaptureView.getId());
            }
            return;
        }

        // The other items share a link with fallbacks: the URL falls back to the current page, the
        // description to the summary string and the title to that description. shareUrl and
        // shareTitle keep these fallbacks for later shares, while desc stays local.
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = webView.getUrl();
        }
        String desc = shareDesc;
        if (TextUtils.isEmpty(desc)) {
            desc = getString(R.string.summary);
        }

        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = desc;
        }

        if (TextUtils.isEmpty(shareImage)) {
            shareImage = "";
        }
        shareToPlatform(which, desc, shareUrl, shareImage, shareTitle, null, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // what 200 sets progress from arg1. 1000 is the share timeout and shows the dialog with
        // the platforms known so far unless the activity is finishing. 1200 clears pageLoading and
        // the refresh spinner when onPageFinished has not done so within 3 seconds. These codes
        // match the messages this class posts on mNLHandler.
        if (msg.what == 200) {
            // 进度条
            try {
                setSupportProgress(msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 1000) {
            if (isFinishing()) {
                return;
            }
            int which = showShareDialog(this, sharePlatform);

            if (which != 0) {
                onShareMenuClick(which);
            }
        } else if (msg.what == 1200) {
            if (pageLoading) {
                pageLoading = false;
                if (pullToRefreshWebView != null) {
                    pullToRefreshWebView.onRefreshComplete();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listeners are told before the paused flag is set.
        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnPauseListener) {
                    ((LifeCycle.OnPauseListener) lifeCycle).onPause(this);
                }
            }
        }
        //mark paused
        paused = true;
        try {
            // freeMemory is looked up by reflection, so the call works whether or not the method
            // exists; any failure is ignored.
            final Method freeMemory = WebView.class.getMethod("freeMemory", new Class<?>[0]);
            freeMemory.invoke(webView);
        } catch (final Exception ignore) {
        }
        if (webView != null) {
            // Pauses H5Monitor timing for the current page; onResume resumes it.
            H5Monitor.getInstance().pausePage(webView.getUrl());
        }
    }

    protected void loadInitialUrl() {
        // An empty URL closes the activity; otherwise the load carries the headers for a normal
        // request, not a refresh.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url, buildHeaders(url, false));
    }

    @Override
    public void onBackPressed() {
        boolean ret = false;
        // Every OnCloseListener is asked, even after one refuses; if any returns false, the back
        // press is consumed. Otherwise the WebView goes back in history or the activity finishes.
        // closeWithListeners, by contrast, stops at the first refusal.
        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnCloseListener) {
                    ret |= !((LifeCycle.OnCloseListener) lifeCycle).onClose(this);
                }
            }
        }

        if (ret) {
            return;
        }

        goBackOrFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) lifeCycle).onResume(this);
                }
            }
        }
        if (webView != null) {
            H5Monitor.getInstance().resumePage(webView.getUrl());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new URL replaces the page in the same activity. History is cleared first so back
        // cannot return to the old page, and the title resets to the new extra or to empty. The
        // URL loads as given, without normalizeUrlScheme. Without a URL only the disable_pull
        // check runs.
        String newurl = intent.getStringExtra("url");
        String newTitle = intent.getStringExtra("title");
        if (TextUtils.isEmpty(newTitle)) {
            newTitle = "";
        }
        checkDisablePull(intent, newurl);

        if (!TextUtils.isEmpty(newurl)) {
            webView.clearHistory();
            setCenterTitle(newTitle);
            removeCenterLogo();
            url = newurl;
            loadInitialUrl();
        }
    }

    /**
     * 如果intent中有disable_pull参数，或者url中包含disable_pull参数，禁止下拉刷新
     */
    private void checkDisablePull(Intent intent, String url) {
        // The URL check is a plain substring test, so disable_pull anywhere in it, with any value,
        // disables pull. Pull is only ever turned off here, never back on.
        boolean isDisablePull = intent.getBooleanExtra("disable_pull", false);
        if (!isDisablePull && !TextUtils.isEmpty(url)) {
            isDisablePull = url.contains("disable_pull");
        }
        if (isDisablePull) {
            disablePullToRefresh();
        }
    }

    /**
     * 请求网页的分享信息，200ms内网页未回应则按已有内容弹出分享
     */
    private void requestShareContent() {
        // A pending 1000 message means a request is already waiting, so repeated taps do not queue
        // more.
        if (mNLHandler.hasMessages(1000)) {
            return;
        }
        // The script reads the page's share config element and hands its value to setShareContent.
        // If the page has no such element nothing answers, and the 200 ms message opens the dialog
        // with the current fields.
        String url = "javascript:var a = document.getElementById('app_share_conf'); if(a != null) minebex.setShareContent(a.value)";
        webView.loadUrl(url);
        mNLHandler.sendMessageDelayed(mNLHandler.obtainMessage(1000), 200);
    }

    protected void releaseWebView() {
        // Unregisters the WebView's id from RegisterManager, releases the cleaner and drops the
        // reference; later code has to treat webView as possibly null.
        if (webView != null) {
            String uniqueIdTag = (String) webView.getTag(R.string.communication_web_id_key);
            RegisterManager.getInstance().unregisterId(uniqueIdTag);
        }

        if (webViewJsHelper != null) {
            webViewJsHelper.release();
            webViewJsHelper = null;
        }

        webView = null;
    }

    /**
     * Handles title, progress, file choosers, fullscreen video and geolocation prompts for the
     * page.
     */
    private class MineBexWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String webtitle) {
            super.onReceivedTitle(view, webtitle);
            // The page title replaces the center title, shortened by shortenTitle, unless a logo
            // is shown or dontModifyTitle is set.
            if (mLogoView == null && !dontModifyTitle) {
                setCenterTitle(shortenTitle(webtitle));
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Activities and WebViews measure progress with different
            // scales.
            // The progress meter will automatically disappear when we
            // reach 100%
            if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
            if (progress >= 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);
        }

        /**
         * Single-Uri chooser entry; stores the callback and starts the storage permission flow.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadCallback = uploadMsg;
            requestStoragePermissionThenPick(acceptType, WebViewActivity.this);
        }

        /**
         * Array-callback variant, used by onShowFileChooser.
         */
        public void openFileChooserAndroid5(ValueCallback<Uri[]> uploadMsg, String acceptType) {
            uploadCallbackAboveL = uploadMsg;
            requestStoragePermissionThenPick(acceptType, WebViewActivity.this);
        }

        /**
         * The capture argument is not used; the call forwards to the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells WebView the app owns filePathCallback and will answer it. Only
            // the first accept type is forwarded, or an empty one when the page lists none.
            openFileChooserAndroid5(filePathCallback, fileChooserParams.getAcceptTypes().length > 0 ? fileChooserParams.getAcceptTypes()[0] : "");
            return true;
        }

        /**
         * The fullscreen video view now shown, or null; guards against entering twice and against
         * hiding when nothing is shown.
         */
        private View lastFullScreenView;

        private int toolBarHeight;

        // The top bar's visibility before the fullscreen view hid it, given back when it leaves.
        private int topbarVisibility = View.VISIBLE;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // 已有全屏视图时直接通知隐藏，避免重复进入全屏
            if (lastFullScreenView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (topbar != null) {
                topbarVisibility = topbar.getVisibility();
                topbar.setVisibility(View.GONE);
            }
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);
            // The force-not-fullscreen flag is cleared first, because it would otherwise override
            // the fullscreen flag added next.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogUtils.info("", "onShowCustomView");
            lastFullScreenView = view;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (lastFullScreenView == null) {
                return;
            }
            if (topbar != null) {
                // Restores the saved visibility instead of forcing visible, so a bar hidden before
                // fullscreen stays hidden.
                topbar.setVisibility(topbarVisibility);
            }
            videoContainer.setVisibility(View.GONE);
            videoContainer.removeAllViews();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            LogUtils.info("", "onHideCustomView");
            lastFullScreenView = null;
        }

        /**
         * 请求定位权限，并把结果回调给H5
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Allow or deny goes to WebView with retain false, so the choice is not remembered and
            // the next request prompts again; denied and never-ask both deny.
            requestPermissions(new PermissionListener() {
                @Override
                public void execute() {
                    callback.invoke(origin, true, false);
                }

                @Override
                public void showDenied() {
                    callback.invoke(origin, false, false);
                }

                @Override
                public void showNeverAsk() {
                    callback.invoke(origin, false, false);
                }
            }, LOCATION_PERMISSIONS);
        }
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread; each posts its work to
     * the UI thread before touching views or fields.
     */
    protected class WebViewJsBridge {

        /**
         * 当前web需要尝试清除cache时调用
         */
        @JavascriptInterface
        public void reloadWithoutCache() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Reloads the current URL with the refresh headers, which send an empty
                        // If-Modified-Since; failures, such as a released WebView, are swallowed.
                        webView.loadUrl(webView.getUrl(), buildHeaders(webView.getUrl(), true));
                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void setShareContent(final String result) {
            // todo 用合适的callback，跟组件看怎么修改吧
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts only while the 1000 timeout is pending, so a reply that arrives after
                    // the 200 ms fallback already showed the dialog is dropped.
                    if (!mNLHandler.hasMessages(1000)) {
                        return;
                    }

                    if (isFinishing()) {
                        return;
                    }

                    try {
                        // title, desc, image and url are required; a missing one throws before the
                        // timeout is removed, so the fallback dialog still opens with the old
                        // fields. platform, callback, page_url and qcode_url are optional.
                        JSONObject obj = new JSONObject(result);
                        String title = obj.getString("title");
                        String desc = obj.getString("desc");
                        String image = obj.getString("image");
                        String url = obj.getString("url");
                        String platform = obj.optString("platform");
                        String callback = obj.optString("callback");
                        String pageUrl = obj.optString("page_url");
                        String thumbUrl = obj.optString("qcode_url");
                        shareHelper.setPageUrl(pageUrl);
                        shareHelper.setThumbUrl(thumbUrl);
                        shareHelper.setCurrentUrl(url);
                        // Removing the timeout here makes this reply the only source of the
                        // dialog.
                        mNLHandler.removeMessages(1000);

                        shareTitle = title;
                        shareUrl = url;
                        shareImage = image;
                        shareDesc = desc;

                        if (!TextUtils.isEmpty(platform)) {
                            // That platform name is removed from the list; if the list held only
                            // that name, the result is empty and the previous sharePlatform stays.
                            platform = platform.replace("weibo", "");

                            if (!TextUtils.isEmpty(platform)) {
                                sharePlatform = platform;
                            }
                        }

                        // Stored for onEventMainThread(ShareChannel), which runs it after a
                        // successful share.
                        shareCallbackScript = callback;
                        int which = showShareDialog(WebViewActivity.this, sharePlatform);
                        if (which != 0) {
                            onShareMenuClick(which);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Sends navigations through shouldOverrideUrl, serves cached files, reports errors to
     * H5Monitor and manages the error view and loading flags.
     */
    private class MyWebViewClient extends HBWebViewClient {

        private HashMap<String, Long> pageStarted = new HashMap<>();

        private boolean isForbiddenScheme(String url) {
            boolean ret = false;
            if (TextUtils.isEmpty(url)
                    || url.startsWith("http")
                    || url.startsWith("shop")
                    || url.startsWith("")
                    || url.startsWith("java")
                    || url.startsWith("file")) {
                ret = false;
            } else if (url.startsWith("openapp.jdmoble:")  // 京东
                    || url.startsWith("")
                    || url.startsWith("tmall:")  // 天猫
                    || url.startsWith("intent:")
                    || url.startsWith("")
                    || url.startsWith("vipshop:") // 唯品会
                    || url.startsWith("")
                    || url.startsWith("kaola:") // 考拉海购
                    || url.startsWith("")
                    || url.startsWith("")
            ) {
                ret = true;
            }
            return ret;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // A URL the app handles, or that is refused as unsupported, is blocked; when
            // finishOnLoad is set, loading also stops and the activity closes.
            if (shouldOverrideUrl(view, url)) {
                handledByApp = true;
                if (finishOnLoad) {
                    webView.stopLoading();
                    finish();
                }
                return true;
            }
            handledByApp = false;
            // Otherwise finishOnLoad is cleared for ordinary http URLs, page timing pauses, and
            // handleCustomUrl gets a turn before the default handling.
            if (url != null && !url.contains("")) {
                if (url.startsWith("http")) {
                    finishOnLoad = false;
                }
            }

            H5Monitor.getInstance().pausePage(view.getUrl());

            if (handleCustomUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // A cached copy is looked up by the URL without its query, so a script requested with
            // ?v=3 uses the cache entry of the bare path, while the MIME type comes from the full
            // URL. On a hit the file is returned as UTF-8 and a progress message 200 with arg1
            // 10000 is posted after 300 ms. A miss, or a nonzero disableCache, uses the network.
            if (disableCache == 0) {
                String newUrl = url;
                if (newUrl.contains("?")) {
                    newUrl = url.substring(0, url.indexOf("?"));
                }
                String cacheFilePath = WebCacheUtils.getCachedPath(newUrl);
                if (!TextUtils.isEmpty(cacheFilePath)) {
                    String mimeType = WebCacheUtils.getMimeType(url);
                    FileInputStream fileInput = FileUtils.openInputStream(
                            cacheFilePath.replace("file://", ""));
                    final WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", fileInput);

                    Message msg = Message.obtain();
                    msg.arg1 = 10000;
                    msg.what = 200;
                    mNLHandler.sendMessageDelayed(msg, 300);
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Every error is reported to H5Monitor, but the error view appears only when the
            // failing URL is the page itself or on the shop host; other sub-resource failures
            // leave the page visible.
            super.onReceivedError(view, errorCode, description, failingUrl);
            H5Monitor.getInstance().setError(failingUrl, errorCode, description);
            if (TextUtils.equals(view.getUrl(), failingUrl) || (failingUrl != null && failingUrl.contains("shop.example"))) {
                errorPageShown = true;
                showErrorPage(description);
            }
        }

        private void showErrorPage(String error) {
            // Retry clears errorPageShown, reloads the initial url instead of the failing one and
            // switches the view to its fetching state.
            if (emptyView != null) {
                emptyView.resetAsEmpty(0, error, null, "", view1 -> {
                    errorPageShown = false;
                    loadInitialUrl();
                    emptyView.resetAsFetching();
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //此方法回调多次：对于根资源，在<6.0的版本中回调；在>6.0的版本中，根资源和子资源都会回调
            //此处改成面向API 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only reports to H5Monitor, with the error's code and description; anything
                // thrown while reading them is ignored.
                try {
                    H5Monitor.getInstance().setError(view.getUrl(), error.getErrorCode(), error.getDescription() + "");
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Records the status code and reason phrase from API 23 on; the response itself is
            // left as the server sent it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    H5Monitor.getInstance().setError(view.getUrl(), errorResponse.getStatusCode(), "http error " + errorResponse.getReasonPhrase());
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load with the certificate error is cancelled; the default handling runs only if
            // cancel throws. The primary error and the URL are then reported.
            if (handler != null) {
                try {
                    handler.cancel();
                } catch (Exception ex) {
                    super.onReceivedSslError(view, handler, error);
                }
            }
            try {
                H5Monitor.getInstance().setError(view.getUrl(), error.getPrimaryError(), "https error " + error.getUrl());
            } catch (Throwable t) {
            }

        }

        @Override
        public void onScaleChanged(WebView webView, float oldscale, float newscale) {
            super.onScaleChanged(webView, oldscale, newscale);
        }

        @Override
        public void onPageStarted(WebView webView, final String newUrl, Bitmap favicon) {
            // Marks the URL's start time, shows the loading overlay when the URL contains
            // bloading=1 and substitutes a placeholder for a missing favicon.
            pageStarted.put(newUrl, System.currentTimeMillis());
            // 当新的url包含bloading=1的时候出现loading条
            if (newUrl.contains("bloading=1")) {
                showLoading("");
            }

            if (favicon == null) {
                favicon = PlaceholderUtils.getPlaceholderBitmap();
            }

            onPageStartedInternal(webView, newUrl, favicon);

            super.onPageStarted(webView, newUrl, favicon);

            // After the shared start logic, pageLoading turns on and a 1200 message is posted 3
            // seconds later, as a fallback that clears it if onPageFinished never comes.
            pageLoading = true;
            Message msg = Message.obtain();
            msg.what = 1200;
            mNLHandler.sendMessageDelayed(msg, 1000 * 3);
        }

        @Override
        public void onPageFinished(WebView webView, final String newUrl) {
            super.onPageFinished(webView, newUrl);
            onPageFinishedInternal(webView, newUrl);
            pageLoading = false;
            // 加载完毕且未出错时，隐藏错误页
            if (!errorPageShown && emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hybrid 处理自定义scheme
     */
    protected boolean handleCustomUrl(String url) {
        // Handles nothing by default; subclasses return true to consume a URL before the WebView's
        // default handling.
        return false;
    }

    /**
     * 截取title，可复写
     */
    public String shortenTitle(String title) {
        // An empty title becomes the app name. A title longer than 10 characters keeps its first
        // 10 plus three dots, so a 12-character title becomes 13 characters; 10 or fewer pass
        // unchanged.
        if (TextUtils.isEmpty(title)) {
            return mContext.getResources().getString(R.string.app_name);
        }

        if (title.length() > 10) {
            return title.substring(0, 10) + "...";
        } else {
            return title;
        }
    }

    @Override
    public boolean isRightButtonHiddenByDefault() {
        // The right button stays hidden unless something shows it.
        return true;
    }

    /**
     * Fetches user info off the main thread and saves it on completion; any fetch exception gives
     * null, and nothing is saved. It is static, so it holds no reference to the activity.
     */
    private static class UserInfoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestUserInfo(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            MinebexUserInfo userInfo = (MinebexUserInfo) result;
            saveUserInfo(userInfo);
        }

        protected MinebexUserInfo requestUserInfo(Object... param) {
            try {
                return new GetUserInfoRequest().execute();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void saveUserInfo(MinebexUserInfo userInfo) {
            if (userInfo != null) {
                AccountManager.saveUserInfo(userInfo);
            }
        }
    }

    private void cancelPendingMessages() {
        // Removes the progress, share-timeout and loading messages so none of them runs after
        // teardown.
        mNLHandler.removeMessages(200);
        mNLHandler.removeMessages(1000);
        mNLHandler.removeMessages(1200);
    }

    @Override
    protected void onDestroy() {
        // 删除本地tmp文件
        ThreadPools.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(Consts.tmpDirPath);
                    if (file.exists()) {
                        File[] files = file.listFiles();
                        for (File iFile : files) {
                            iFile.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Teardown order: release the WebView, drop pending messages, cancel an unfinished
        // user-info task, leave the EventBus, notify destroy listeners, clear the list, stop
        // screenshot scrolling, then call the base class.
        releaseWebView();

        cancelPendingMessages();

        if (userInfoTask != null && userInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            userInfoTask.cancel(true);
            userInfoTask = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnDestroyListener) {
                    ((LifeCycle.OnDestroyListener) lifeCycle).onDestroy(this);
                }
            }
        }

        if (lifeCycleListeners != null) {
            // Cleared after notifying, so no later callback reaches a listener of a destroyed
            // activity.
            lifeCycleListeners.clear();
        }

        if (shareHelper != null) {
            shareHelper.stopScrolling();
        }

        super.onDestroy();
    }

    //region 分享成功操作
    public void onEventMainThread(ShareChannel event) {
        // Type 0 counts as a successful share: after 100 ms the page's stored callback script
        // runs, and share listeners are told of the success. The webView check guards against a
        // released view.
        if (event.type == 0) {
            if (webView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(shareCallbackScript)) {
                            webView.loadUrl("javascript:" + shareCallbackScript);
                        }
                    }
                }, 100);
            }

            if (lifeCycleListeners != null) {
                for (LifeCycle lifeCycle : lifeCycleListeners) {
                    if (lifeCycle instanceof LifeCycle.OnShareListener) {
                        ((LifeCycle.OnShareListener) lifeCycle).shareSuccess(true);
                    }
                }
            }
        }
    }

    public void onEventMainThread(ActionHolder event) {
        // Runs the event's action string as page JavaScript; null events and empty actions are
        // ignored.
        if (event != null && !TextUtils.isEmpty(event.getAction())) {
            webView.loadUrl("javascript:" + event.getAction());
        }
    }

    /**
     * 收到刷新事件后刷新页面
     */
    public void onEventMainThread(RefreshEvent event) {
        // Reloads through hybridRefresh, which skips a released WebView.
        hybridRefresh();
    }
    //endregion

    protected void closeWithListeners() {
        // Stops at the first listener that refuses; listeners after it are not asked, and the
        // activity stays open.
        boolean skip = false;
        if (lifeCycleListeners != null) {
            for (LifeCycle lifeCycle : lifeCycleListeners) {
                if (lifeCycle instanceof LifeCycle.OnCloseListener) {
                    if (!((LifeCycle.OnCloseListener) lifeCycle).onClose(this)) {
                        skip = true;
                        break;
                    }
                }
            }
        }
        if (!skip) {
            finish();
        }
    }

    /**
     * 后退页面或者退出
     */
    protected void goBackOrFinish() {
        // The previous history entry's URL is read before goBack, so H5Monitor resumes timing on
        // the page being returned to. With no history, the activity finishes and H5Monitor flushes
        // its data.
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

}
