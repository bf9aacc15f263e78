/*
 * Both public entry points wrap their work in a Runnable and pass it to withStoragePermission,
 * which decides whether and when it runs. Images go through WatermarkSaveFileHelper with one
 * listener for the whole list. A video goes through VideoSaveFileHelper with a single URL; its
 * progress feeds a loading dialog that is shown on start and dismissed on finish. After the
 * dismissal a toast reports the result and the web callback, if any, is answered.
 */
package com.valsaro.beifanli.base;

import android.Manifest;
import android.content.Context;

import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.video.VideoLoadingDialog;
import com.valsaro.minebex.video.VideoSaveFileHelper;
import com.valsaro.minebex.video.VideoUtils;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.utils.WatermarkSaveFileHelper;

import java.util.Collections;
import java.util.List;

/**
 * Saves pictures and videos from the network into the phone's gallery, once the screen in front
 * (a PermissionCheckListener) has the storage permission: pictures without a watermark, with a
 * toast for the result unless the caller listens itself; a video with its progress dialog, the
 * result also answered to the web page's callback.
 */
public class MediaDownloadHelper {

    public static void saveImages(Context context, List<String> urls) {
        // A null listener makes the other overload use its toast-only default.
        saveImages(context, urls, null);
    }

    public static void saveImages(final Context context, final List<String> urls, final BaseSaveFileHelper.SaveFileStateListener listener) {
        withStoragePermission(context, new Runnable() {
            @Override
            public void run() {
                WatermarkSaveFileHelper helper = new WatermarkSaveFileHelper(context, urls);
                // A listener from the caller replaces the default, so no toast is shown from here
                // in that case.
                helper.setSaveFileStateListener(listener != null ? listener : new BaseSaveFileHelper.SaveFileStateListener() {
                    @Override
                    public void onSaveStart() {
                    }

                    @Override
                    public void onSaveFinish(boolean success) {
                        ToastUtils.showShort(success ? "图片已保存到相册" : "图片保存失败");
                    }
                });
                helper.execute();
            }
        });
    }

    public static void downloadVideo(final Context context, final HybridActionCallback callback, final String url) {
        withStoragePermission(context, new Runnable() {
            @Override
            public void run() {
                // Created before saving starts; the save listener shows it at onSaveStart and
                // dismisses it at onSaveFinished.
                final VideoLoadingDialog loadingDialog = new VideoLoadingDialog(context);
                // singletonList means each call saves exactly one video.
                VideoSaveFileHelper helper = new VideoSaveFileHelper(context, Collections.singletonList(url));
                helper.setProgressListener(new VideoUtils.DownloadProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        loadingDialog.updateProgress(percent);
                    }
                });
                helper.setSaveStateListener(new com.valsaro.minebex.video.BaseSaveFileHelper.SaveFileStateListener() {
                    @Override
                    public void onSaveStart() {
                        loadingDialog.showSafely();
                    }

                    @Override
                    public void onSaveFinished(boolean success) {
                        // The dialog is dismissed first, so it closes whether the save worked or
                        // not.
                        loadingDialog.dismissSafely();
                        ToastUtils.showShort(success ? "视频下载成功" : "视频下载失败");
                        // The callback is optional; without one only the toast reports the result.
                        if (callback != null) {
                            // Success answers with a null error; failure answers with the failed
                            // error. The second argument is null in both cases.
                            callback.actionDidFinish(success ? null : HybridActionError.getFailedError(), null);
                        }
                    }
                });
                helper.startSaving();
            }
        });
    }

    private static void withStoragePermission(Context context, final Runnable job) {
        // A context that cannot check permissions, such as an application context, runs the job at
        // once without asking.
        if (!(context instanceof PermissionCheckListener)) {
            job.run();
            return;
        }
        ((PermissionCheckListener) context).checkPermissions(new PermissionListener() {
            @Override
            public void execute() {
                job.run();
            }

            @Override
            public void showDenied() {
                ToastUtils.showShort("需要存储权限才能保存");
            }

            @Override
            public void showNeverAsk() {
                ToastUtils.showShort("需要存储权限才能保存");
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
