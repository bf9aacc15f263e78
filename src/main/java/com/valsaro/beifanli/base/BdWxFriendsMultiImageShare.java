/*
 * Shares several images through WeixinMultiImageShare once the host activity grants storage write
 * permission. Each remote http URL gets a cache file named by its MD5 and a queued BitmapSaveTask;
 * existing local paths are used as they are. When the AsyncTaskQueue finishes, or at once if
 * nothing was queued, Callback.shareAll passes the model on and calls onShared. Nothing happens
 * unless the context leads to an activity implementing PermissionCheckListener.
 */
package com.valsaro.beifanli.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.minebex.common.share.ShareModel;
import com.valsaro.minebex.netlibrary.download.DownloadManager;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.view.AsyncTaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享多图到微信朋友圈
 */
public final class BdWxFriendsMultiImageShare {

    /**
     * 私有构造方法
     */
    private BdWxFriendsMultiImageShare() {

    }

    /**
     * 将网络图片下载保存到本地后，与本地图片一起分享
     */
    public static void shareToWxFriends(final Context context, final List<String> urls,
                                    final String description, final Callback callback) {
        // Found by unwrapping the context chain; a null result makes the instanceof check below
        // false, so no share starts.
        Activity activity = getActivity(context);
        PermissionListener requestPermissionCallback = new PermissionListener() {
            @Override
            public void execute() {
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
                        String filePath = new File(context.getExternalCacheDir(), suffix).getPath();
                        // The target path is added before any task runs, so imageUrls keeps the
                        // input order of remote and kept local images.
                        callback.shareModel.imageUrls.add(filePath);
                        BitmapSaveTask task = new BitmapSaveTask(context, url, filePath);
                        asyncTaskQueue.addTask(task);
                    } else {
                        File file = new File(url);
                        // Local paths that do not exist are dropped without notice.
                        if (file.exists()) {
                            callback.shareModel.imageUrls.add(url);
                        }
                    }
                }
                asyncTaskQueue.setOnTaskFinishListener(new AsyncTaskQueue.OnTaskFinishListener<String>() {
                    @Override
                    public void onAllFinished(List<String> results) {
                        // The results list is not inspected; sharing proceeds with every path
                        // already collected.
                        callback.shareAll();
                    }

                    @Override
                    public void onTaskCancelled() {

                    }
                });
                if (asyncTaskQueue.getTaskCount() != 0) {
                    asyncTaskQueue.processNext();
                } else {
                    callback.shareAll();
                }
            }

            @Override
            public void showDenied() {
                // The denied and never-ask paths both report onFailed and then show the same
                // storage permission dialog.
                callback.onFailed();
                PermissionsHelper.showPermissionDialog(getActivity(context),
                        R.string.string_permission_external_storage);
            }

            @Override
            public void showNeverAsk() {
                callback.onFailed();
                PermissionsHelper.showPermissionDialog(getActivity(context),
                        R.string.string_permission_external_storage);
            }
        };

        if (activity instanceof PermissionCheckListener) {
            PermissionCheckListener listener = (PermissionCheckListener) activity;
            listener.checkPermission(requestPermissionCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 获取Context对应的Activity
     * @return Activity
     */
    private static Activity getActivity(Context context) {
        // Follows getBaseContext links until an Activity appears; reaching a context that is not a
        // ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Download listener base: onError maps to onFailed, and onComplete counts finished downloads,
     * calling shareAll when finishedCount reaches totalCount.
     */
    public static abstract class Callback implements DownloadManager.DownloadListener {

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
            // The increment and comparison run under the callback's lock, so concurrent
            // completions cannot both see the final count.
            synchronized (this) {
                finishedCount++;
                if (finishedCount == totalCount) {
                    shareAll();
                }
            }
        }

        private void shareAll() {
            WeixinMultiImageShare share = new WeixinMultiImageShare();
            share.share(context, shareModel);
            onShared();
        }

        /**
         * 分享完毕后的逻辑 提供给使用者扩展
         */
        public abstract void onShared();

        public abstract void onFailed();
    }
}
