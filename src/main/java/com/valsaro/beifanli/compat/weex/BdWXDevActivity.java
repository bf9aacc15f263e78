/*
 * Hosts a Weex page whose URL comes from the launching intent, showing a loading view until the
 * first render and, on failure or when remote config turns Weex off, either a retry state or a
 * jump to the fallback URL. Hybrid plugins register LifeCycle objects through addListener, and the
 * activity forwards back presses, resumes, activity results, permission results and type-0 share
 * events to those that implement the matching sub-interface. It also serves hybrid requests to
 * save one or many images after a storage permission grant, to pick a gallery image for upload,
 * and to request arbitrary permissions. After a successful render it reports performance figures
 * to analytics and fires them back to the page as a global event. The intent must be parsed before
 * views and loading, because loading reads the parsed URLs.
 */
package com.valsaro.beifanli.compat.weex;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbview.topbar.Layout;
import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.event.ShareChannel;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.weex.BaseWXNavBarControlActivity;
import com.valsaro.minebex.weex.R;
import com.valsaro.minebex.weex.WeexConfig;
import com.valsaro.minebex.weex.utils.WeexAnalyser;
import com.valsaro.beifanli.base.HybridCommonListener;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.config.ConfigManager;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.utils.WatermarkSaveFileHelper;
import com.valsaro.beifanli.base.utils.ImageFileCompressor;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXPerformance;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as the host for hybrid plugins: it keeps their LifeCycle listeners and carries out the
 * page-level actions they ask for.
 */
@PageTag(id = true)
public class BdWXDevActivity extends BaseWXNavBarControlActivity implements LifeCycleListener, HybridCommonListener,
        PermissionCheckListener {

    /**
     * Request code of the gallery pick started by openImagePicker; apart from listener forwarding,
     * onActivityResult acts only on successful results with this code.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final String EMPTY_KEY = "";
    private static final int DEFAULT_VALUE = 0;
    /**
     * Intent extra key for the page URL, reused as the key when routing to the fallback page and
     * in the analytics and error maps.
     */
    private static final String URL_KEY = "url";

    /**
     * Shown while fetching, hidden on render success, and switched to a failed state with a retry
     * click in showErrorState.
     */
    private EmptyView loadingView;

    @IdTag(URL_KEY)
    private String pageUrl;

    @IdTag("fallback_url")
    private String fallbackUrl;

    /**
     * True once the current URL has rendered; onRedirectStart clears it, and it decides whether
     * the loading view may reappear and whether an exception replaces the page with the error
     * state.
     */
    private boolean rendered;

    /**
     * Created lazily by addListener and keyed by the listener's class name; every dispatch loop
     * checks for null because nothing is registered until the first add.
     */
    private Map<String, LifeCycle> listeners;
    /**
     * Pending upload result set by openFileChooser; onActivityResult answers it with a file URI or
     * null and then clears it so it is answered once.
     */
    private ValueCallback<Uri> uploadCallback;
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: loadContent renders pageUrl and showErrorState reads fallbackUrl, both
        // set here.
        parseIntent();
        initViews();
        loadContent();
    }

    private void initViews() {
        // The base class places the rendered Weex view into this container; hybridRefresh empties
        // it before reloading.
        setContainer((ViewGroup) findViewById(R.id.fl_container));
        loadingView = (EmptyView) findViewById(R.id.lv_lodingview);
    }

    @Override
    public void hybridRefresh() {
        // Destroys the current instance and removes its views so loadContent renders into a fresh
        // instance instead of stacking a second page; the retry click in showErrorState also comes
        // here.
        if (mInstance != null) {
            mInstance.destroy();
            mInstance = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        loadContent();
    }

    @Override
    protected void onRedirectStart(String url) {
        super.onRedirectStart(url);
        // Records the redirect target so later analytics and error events report it, and clears
        // rendered so loading and error handling apply again to the new page.
        pageUrl = url;
        loadingView.resetAsFetching();
        rendered = false;
    }

    @Override
    public void onBackPressed() {
        // Every close listener is asked, with no early exit; if any of them returns false the back
        // press is consumed and the activity stays open.
        boolean isCloseIntercepted = false;
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnCloseListener && !(((LifeCycle.OnCloseListener) (entry.getValue())).onClose(this))) {
                    isCloseIntercepted = true;
                }
            }
        }
        if (isCloseIntercepted) {
            return;
        }
        super.onBackPressed();
    }

    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing url key close the activity at once; an empty url also closes
        // it, and only a non-empty url registers for EventBus so ShareChannel events reach
        // onEventMainThread.
        if (bundle == null || !bundle.containsKey(URL_KEY)) {
            finish();
            return;
        }
        fallbackUrl = bundle.getString("fallback_url");
        pageUrl = bundle.getString("url");
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
        } else {
            EventBus.getDefault().register(this);
        }
    }

    private void loadContent() {
        WeexConfig weexConfig = ConfigManager.getInstance().getConfig(WeexConfig.class);
        // A nonzero mDisableWeex skips rendering and goes straight to error handling, which may
        // open the fallback page; a missing config renders normally.
        if (weexConfig != null && weexConfig.mDisableWeex != 0) {
            showErrorState();
        } else {
            loadingView.resetAsFetching();
            renderPageByUrl(pageUrl, fallbackUrl);
        }
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getTopbarTitle() {
        // Reads the view in the middle slot at index 1 of the top bar as the title, returning an
        // empty string when that slot holds no view.
        TextView tv = (TextView) mTopbar.getTopbarView(Layout.MIDDLE, 1);
        if (tv != null) {
            return tv.getText().toString();
        }
        return "";
    }

    @Override
    protected void onRequestError() {
        showErrorState();
    }

    private void showErrorState() {
        // Without a fallback URL the failed state is shown and a click retries through
        // hybridRefresh; with one, the fallback is opened through HBRouter and this activity
        // finishes, so the user lands on the fallback page.
        if (TextUtils.isEmpty(fallbackUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.resetAsFailed(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hybridRefresh();
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(URL_KEY, fallbackUrl);
            HBRouter.open(mContext, "", bundle);
            finish();
        }
    }

    @Override
    protected void onLoadingState() {
        // Only before the first render, so later loading states do not cover a page that is
        // already displayed.
        if (!rendered) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Marks the page as rendered, hides the loading view and reports performance for this
        // render.
        rendered = true;
        loadingView.setVisibility(View.GONE);
        reportPerformance(instance);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        // A refresh only hides the loading view; it neither reports performance nor changes
        // rendered.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sends two reports: a Weex measurement event and, when logging is enabled in config, a
     * network-time event. The first part reads the SDK's private performance record by reflection,
     * so any exception there is caught and printed and the second report still runs.
     */
    private void reportPerformance(WXSDKInstance instance) {
        try {
            // the performance record is private in WXSDKInstance
            Field field = WXSDKInstance.class.getDeclaredField("mWXPerformance");
            field.setAccessible(true);
            WXPerformance wxPerformance = (WXPerformance) field.get(getWXInstance());
            // A network time measured by the base class overrides the SDK's own value when it is
            // nonzero.
            if (mNetWorkTime != 0) {
                wxPerformance.networkTime = mNetWorkTime;
            }
            Map performance = new HashMap<>();
            performance.put(URL_KEY, pageUrl);
            PageInfo currentPageInfo = PageSessionTracker.getInstance().getCurrentPage();
            if (currentPageInfo != null && currentPageInfo.params.get(EMPTY_KEY) != null) {
                performance.put(EMPTY_KEY, currentPageInfo.params.get(EMPTY_KEY));
            }
            if (wxPerformance != null) {
                // The SDK's measure map is merged last, so its keys overwrite the URL or page
                // parameter entries put above if they share a key.
                performance.putAll(wxPerformance.getMeasureMap());
            }
            Analyser.getInstance().trackEvent("perf_weex_performance", performance);
            if (instance != null) {
                // The same map is also fired to the page as a global event so page script can read
                // its own figures.
                instance.fireGlobalEventCallback("perf_weex_performance", performance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WeexConfig weexConfig = ConfigManager.getInstance().getConfig(WeexConfig.class);
        if (weexConfig != null && weexConfig.mLogEnable == 1) {
            Map<String, Object> apdPerformance = new HashMap<>();
            String realUrl;
            // The query string is cut off before reporting, e.g. "a/b.js?x=1" becomes "a/b.js",
            // and the cut URL is also the key looked up in the regroup mapping.
            if (!pageUrl.contains("?")) {
                realUrl = pageUrl;
            } else {
                realUrl = pageUrl.substring(0, pageUrl.indexOf("?"));
            }
            apdPerformance.put(URL_KEY, realUrl);

            // When model equals 1, the mapping's overall version is added, plus the version of the
            // entry for this URL if the mapping has one; model itself is always recorded under
            // cache.
            if (model == 1) {
                apdPerformance.put("version",
                        WebCacheUtils.getRegroupMapping().getString("version"));
                JSONObject buckets = WebCacheUtils.getRegroupMapping().getJSONObject(realUrl);
                if (buckets != null) {
                    apdPerformance.put("package_version",
                            buckets.getString("version"));
                }
            }

            apdPerformance.put("cache", model);
            apdPerformance.put("time", mNetWorkTime);
            Analyser.getInstance().trackEvent("perf_apd_performance", apdPerformance);
        }
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Every exception is reported to WeexAnalyser with the current instance id, or an empty id
        // when there is no instance; the error state replaces the page only before the first
        // render.
        WeexAnalyser.collectException(mInstance == null ? "" : mInstance.getInstanceId(), msg, errCode);
        if (!rendered) {
            showErrorState();
        }
        if (instance != null) {
            Map<String, Object> errs = new HashMap<>();
            errs.put(URL_KEY, pageUrl);
            errs.put("err_code", errCode);
            errs.put("err_msg", msg);
            // Error details go back to the page as a global event whenever the reporting instance
            // is known, whether or not the page had rendered.
            instance.fireGlobalEventCallback("perf_weex_error", errs);
        }
    }

    /**
     * Pull-to-refresh toggles have no effect in this activity.
     */
    @Override
    public void disablePullToRefresh() {
    }

    @Override
    public void enablePullToRefresh() {
    }

    @Override
    public void addListener(LifeCycle lifeCycle) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        // Because the key is the class name, adding a second listener of the same class replaces
        // the first one.
        listeners.put(getListenerKey(lifeCycle), lifeCycle);
    }

    private String getListenerKey(LifeCycle lifeCycle) {
        return lifeCycle.getClass().getName();
    }

    @Override
    public void removeListener(final LifeCycle lifeCycle) {
        if (listeners != null) {
            // Deferring the removal to the main looper means a listener that removes itself from
            // inside one of the dispatch loops does not change the map while it is being iterated.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(getListenerKey(lifeCycle));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listeners != null) {
            // Each listener implementing OnResumeListener is told about the resume after the base
            // class has handled it.
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) entry.getValue()).onResume(this);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShareChannel shareChannel) {
        // Only share type 0 is forwarded, and it is reported as a success to every share listener.
        if (shareChannel.type == 0) {
            if (listeners != null) {
                for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                    if (entry.getValue() instanceof LifeCycle.OnShareListener) {
                        ((LifeCycle.OnShareListener) entry.getValue()).shareSuccess(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners see every result first, whatever the request code or result code.
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) entry.getValue()).onActivityResult(requestCode,
                            resultCode, data);
                }
            }
        }
        // A successful result with another request code stops here; a failed or cancelled result
        // of any kind answers the pending upload with null.
        if (resultCode == RESULT_OK) {
            if (requestCode != REQUEST_PICK_IMAGE) {
                return;
            }
            try {
                // The picked content URI is compressed into the fixed temp file upload.jpg,
                // overwritten on each pick, and that file's URI is what the page receives.
                String path = Consts.tmpDirPath + "upload.jpg";
                if (requestCode == REQUEST_PICK_IMAGE) {
                    String uri = data.getDataString();
                    ImageFileCompressor.saveCompressedImage(BdWXDevActivity.this, uri, path, true);
                } else {
                    String compressedPath = Consts.tmpDirPath + "upload2.jpg";
                    ImageFileCompressor.saveCompressedImage(BdWXDevActivity.this, path, compressedPath, false);
                    path = compressedPath;
                }

                Uri uri = Uri.fromFile(new File(path));
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(uri);
                    uploadCallback = null;
                }
            } catch (Exception e) {
                // Any failure while compressing still answers the upload with null, so the page is
                // not left waiting.
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
            }
        } else {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
    }

    @Override
    public void saveImgWithCheck(final String url, final String toastText, final HybridActionCallback callback) {
        // Saving runs only from the grant callback of the storage permission request.
        XXPermissions.with(this).
                permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        saveImage(url, toastText, callback);
                    }
                });
    }

    @Override
    public void saveImgsWithCheck(final JSONArray imgUrls, final String successToast,
            final HybridActionCallback callback) {
        XXPermissions.with(this).
                permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        saveImages(imgUrls, successToast, callback);
                    }
                });
    }

    public void saveImages(JSONArray imgUrls, final String successToast, final HybridActionCallback callback) {
        // The helper reports start and finish through the listener below; the loading dialog spans
        // that whole save.
        WatermarkSaveFileHelper helper = new WatermarkSaveFileHelper(mContext, imgUrls);
        helper.setSaveFileStateListener(new BaseSaveFileHelper.SaveFileStateListener() {
            @Override
            public void onSaveStart() {
                showLoading(EMPTY_KEY);
            }

            @Override
            public void onSaveFinish(boolean success) {
                // On success the callback gets code 200 and the caller's toast text is shown, or a
                // built-in default message when the caller gave none.
                if (success) {
                    String _toast = successToast;
                    if (TextUtils.isEmpty(_toast)) {
                        _toast = "保存图片成功";
                    }
                    callback.actionDidFinish(null, 200);
                    ToastUtil.show(BdWXDevActivity.this, _toast);
                } else {
                    ToastUtil.show(BdWXDevActivity.this, "");
                }
                dismissLoading();
            }
        });
        helper.execute();
    }

    public void saveImage(String url, final String successToast, final HybridActionCallback callback) {
        // Loads the image through ImageLoader and saves the resulting Bitmap with
        // BdUtils.saveImage; a load failure, a false save result or an exception during saving all
        // report the failed error to the callback.
        ImageLoader.with(this).load(url)
                .listener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {
                    }

                    @Override
                    public void onLoadFailed(View view, String mImageUrl, String reason) {
                        callback.actionDidFinish(HybridActionError.getFailedError(), null);
                        ToastUtil.show(BdWXDevActivity.this, "");
                    }

                    @Override
                    public void onLoadSuccessed(View view, String mImageUrl, Object object) {
                        if (object != null && object instanceof Bitmap) {
                            try {
                                if (BdUtils.saveImage(BdWXDevActivity.this, (Bitmap) object)) {
                                    callback.actionDidFinish(null, 200);
                                    ToastUtil.show(BdWXDevActivity.this, successToast);
                                } else {
                                    callback.actionDidFinish(HybridActionError.getFailedError(), null);
                                    ToastUtil.show(BdWXDevActivity.this, "");
                                }
                            } catch (Exception e) {
                                callback.actionDidFinish(HybridActionError.getFailedError(), null);
                                ToastUtil.show(BdWXDevActivity.this, "");
                            }
                        }
                    }
                }).fetch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each listener implementing OnRequestPermissionsResultListener receives the raw
        // permission result after the base class.
        if (listeners != null) {
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) entry.getValue()).onRequestPermissionsResult
                            (requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(message);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The callback is kept until the picker returns through onActivityResult.
        uploadCallback = uploadMsg;
        openImagePicker();
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the external image store, limited to image MIME types.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        BdUtils.startActivityForResultSafe(this, intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void requestPermissions(final PermissionListener listener, String... permissions) {
        // A null listener returns without asking; the listener runs only when every requested
        // permission was granted.
        if (listener == null) {
            return;
        }
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            listener.execute();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the EventBus registration made in parseIntent.
        EventBus.getDefault().unregister(this);
    }
}
