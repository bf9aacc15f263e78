/*
 * Shares several images to the WeChat timeline platform once the host activity grants storage
 * write permission. Images are prepared as in the friends variant: remote http URLs get MD5-named
 * cache files and queued BitmapSaveTask jobs, existing local files are used directly, and missing
 * ones are skipped. Callback.shareAll then creates platform 10 and attaches a listener that logs
 * event_share with the current page's router, tab and url. It then shares the model and calls
 * onShared.
 */
package com.valsaro.beifanli.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.ShareModel;
import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.platform.ShareManager;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.netlibrary.download.DownloadManager;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.view.AsyncTaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享多图到微信
 */
public class BdWxMultiImageShare {

    public static void shareToWxTimeline(final Context context, final List<String> urls,
                                         final String description, final Callback callback) {
        Activity activity = getActivity(context);
        PermissionListener requestPermissionCallback = new PermissionListener() {
            @Override
            public void execute() {
                // Callback fields are written only here, after permission is granted; before that,
                // shareAll would see a null context and model.
                callback.context = context;
                callback.shareModel = new ShareModel();
                callback.shareModel.description = description;
                callback.shareModel.imageUrls = new ArrayList<>(urls.size());
                AsyncTaskQueue<String, String> asyncTaskQueue = new AsyncTaskQueue<>();
                for (String url : urls) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        String suffix = "";
                        String sign = SecurityUtils.md5Hex(url.getBytes());
                        if (url.contains(".png")) {
                            suffix = sign + ".png";
                        } else {
                            suffix = sign + ".jpg";
                        }
                        // The same URL always yields the same file name, so repeated shares of one
                        // image reuse a single cache path.
                        String filePath = new File(context.getExternalCacheDir(), suffix).getPath();
                        callback.shareModel.imageUrls.add(filePath);
                        BitmapSaveTask task = new BitmapSaveTask(context, url, filePath);
                        asyncTaskQueue.addTask(task);
                    } else {
                        File file = new File(url);
                        if (file.exists()) {
                            callback.shareModel.imageUrls.add(url);
                        }
                    }
                }
                asyncTaskQueue.setOnTaskFinishListener(new AsyncTaskQueue.OnTaskFinishListener<String>() {
                    @Override
                    public void onAllFinished(List<String> results) {
                        callback.shareAll();
                    }

                    @Override
                    public void onTaskCancelled() {

                    }
                });
                // With no remote URLs the queue is empty, and the share starts immediately on the
                // calling thread.
                if (asyncTaskQueue.getTaskCount() != 0) {
                    asyncTaskQueue.processNext();
                } else {
                    callback.shareAll();
                }
            }

            @Override
            public void showDenied() {
                // Both refusal paths report onFailed first, then show the storage permission
                // dialog for the activity looked up again from the context.
                callback.onFailed();
                PermissionsHelper.showPermissionDialog(getActivity(context),
                        R.string.bs_base_pdt_share_storage_);
            }

            @Override
            public void showNeverAsk() {
                callback.onFailed();
                PermissionsHelper.showPermissionDialog(getActivity(context),
                        R.string.bs_base_pdt_share_storage_);
            }
        };

        if (activity instanceof PermissionCheckListener) {
            PermissionCheckListener listener = (PermissionCheckListener) activity;
            listener.checkPermission(requestPermissionCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Returns the first Activity in the getBaseContext chain, or null when the chain ends at a
     * non-wrapper context.
     */
    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * onProgress is ignored and onError forwards to onFailed. onComplete is final, so subclasses
     * cannot change the counting.
     */
    public abstract static class Callback implements DownloadManager.DownloadListener {

        private Context context;
        int finishedCount;
        int totalCount;
        ShareModel shareModel;

        @Override
        public void onProgress(float progress) {

        }

        @Override
        public void onError() {
            onFailed();
        }

        @Override
        public final void onComplete() {
            // Locking on the callback makes the increment and equality test atomic, so only the
            // completion that reaches totalCount calls shareAll.
            synchronized (this) {
                finishedCount++;
                if (finishedCount == totalCount) {
                    shareAll();
                }
            }
        }

        private void shareAll() {
            // 10：微信朋友圈平台
            Platform wxCircle = ShareManager.createPlatform(10);
            // If the platform cannot be created, the share is skipped but onShared is still
            // called.
            if (wxCircle != null) {
                wxCircle.setOnShareListener(new Platform.OnShareListener() {
                    @Override
                    public void onShareResult(boolean isSuccess, String type, ShareModel shareModel, String reason) {
                        Map<String, Object> eventMap = new HashMap<>();

                        // Page fields are added only when a current page exists, and tab and url
                        // only when present in its page parameters.
                        if (PageSessionTracker.getInstance().getCurrentPage() != null) {
                            eventMap.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
                            Map<String, Object> extraMap = PageSessionTracker.getInstance().getCurrentPage().params;
                            if (extraMap != null) {
                                if (extraMap.get("tab") != null) {
                                    eventMap.put("tab", extraMap.get("tab"));
                                }
                                if (extraMap.get("url") != null) {
                                    eventMap.put("url", extraMap.get("url"));
                                }
                            }
                        }

                        eventMap.put("e_name", "调用分享组件");
                        // A null model or empty url logs share_link as an empty string rather than
                        // null.
                        String shareLink = shareModel != null && !TextUtils.isEmpty(shareModel.url) ? shareModel.url : "";
                        eventMap.put("share_link", shareLink);
                        eventMap.put("channel", "timeline");
                        Analyser.peekInstance().onEventWithParams("event_share", eventMap);
                    }
                });
                wxCircle.share(context, shareModel);
            }
            // onShared fires right after share is called, not when the share result arrives.
            onShared();
        }

        /**
         * 分享完毕后的逻辑 提供给使用者扩展
         */
        public abstract void onShared();

        public abstract void onFailed();
    }
}
