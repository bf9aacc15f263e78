/*
 * Runs a multi-image share through a Callback the caller supplies. shareMultiImage stores the
 * context and a new ShareModel holding the paths on the callback, reports the path count, then
 * calls onShare at once. By default onShare calls finish. finish starts the share UI for the first
 * image, but only when the context is an Activity, and then calls onComplete. onItemDone is a
 * counted route: each call adds one to completedCount, and onShare runs when the count reaches the
 * number of paths.
 */
package com.minebex.common.share.util;

import android.app.Activity;
import android.content.Context;

import com.minebex.common.share.ShareModel;

import java.util.List;

public class WxMultiImageShare {

    public static void shareMultiImage(Context context, List<String> imageUrls, String channelName, final Callback callback) {
        // A null or empty list returns at once and never touches callback.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            callback.context = context;
            callback.params = new ShareModel();
            callback.params.imageUrls = imageUrls;
            // 开始处理图片
            callback.onCountChanged(imageUrls.size());
            // 直接分享
            callback.onShare(context, callback.params);
        }
    }

    public abstract static class Callback {

        ShareModel params;

        int completedCount;

        private Context context;

        public final void onItemDone() {
            // Locking on the callback makes each concurrent completion count once; with 3 paths,
            // only the third call reaches onShare.
            synchronized (this) {
                this.completedCount++;
                onCountChanged(completedCount);
                if (this.completedCount == params.imageUrls.size()) {
                    onShare(context, params);
                }
            }
        }

        /**
         * 全部完成时调用分享功能，默认直接调用finish结束任务
         */
        public void onShare(Context context, ShareModel share) {
            finish();
        }

        public void finish() {
            launchShareUi();
            onComplete();
        }

        private void launchShareUi() {
            // A context that is not an Activity skips the UI, but finish still calls onComplete.
            if (context instanceof Activity) {
                // Uses an empty string when the list is null or empty.
                String imageUrl = params.imageUrls != null && !params.imageUrls.isEmpty() ? params.imageUrls.get(0) : "";
                new ShareHelper.ShareBuilder().setImageUrl(imageUrl)
                        .setUseDefaultImage(true)
                        .setForceWeixin(true)
                        .build()
                        .doShare((Activity) context, 9, 0, null);
            }
        }

        public void onComplete() {
        }

        public abstract void onPrepare();

        public void onProgress(float value) {
        }

        public abstract void onCountChanged(int count);
    }
}
