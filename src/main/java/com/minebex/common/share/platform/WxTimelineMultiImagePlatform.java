/*
 * Shares a model's local image paths to the WeChat timeline by starting the ShareToTimeLineUI
 * activity in the com.tencent.mm package with a send intent. share first creates and registers the
 * SDK handle through ensureApi. It then turns away a missing or too-old install with a toast. Next
 * it reads the installed app's versionCode to pick between an ACTION_SEND_MULTIPLE intent carrying
 * every image and an ACTION_SEND intent carrying only the first. If building or starting either
 * intent throws, share reports failure to shareListener, decodes the first path into model.bitmap
 * and hands the model to the platform that ShareManager creates for 9.
 */
package com.minebex.common.share.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.util.ShareFileProvider;
import com.minebex.common.share.util.ShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WxTimelineMultiImagePlatform extends Platform {

    /**
     * Channel tag passed with every shareListener result from this class.
     */
    public static final String timelineMultiImageType = "timeline_multiimage";

    /**
     * Created on the first share and reused by later shares on the same instance.
     */
    private IWXAPI wxApi;

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        List<String> imageUrls = model.imageUrls;
        // A null or empty list never touches the SDK; only the toast in the else branch runs.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            ensureApi(context.getApplicationContext());
            if (!wxApi.isWXAppInstalled()) {
                ShareUtils.showToast(context, "您还没有安装微信");
                return;
            }
            // An install that reports a support level below this constant is refused before any
            // intent is built.
            if (wxApi.getWXAppSupportAPI() < 0x21020001) {
                ShareUtils.showToast(context, "您的微信不支持分享到朋友圈");
                return;
            }
            PackageManager pm = context.getPackageManager();
            long verCode;
            try {
                verCode = pm.getPackageInfo("com.tencent.mm", 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves verCode at 0, which sends the share down the
                // multi-image branch below.
                verCode = 0;
                e.printStackTrace();
            }
            try {
                // versionCode 1379, or the fallback 0, shares every image; 1380 or higher shares
                // only the first image.
                if (verCode < 1380) {
                    //多图分享
                    ComponentName comp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    Intent intent = new Intent().setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The description goes in this extra key for the target activity; a null
                    // description is put as it is.
                    intent.putExtra("Kdescription", model.description);
                    //不使用resize直接分享原图
                    ArrayList<Uri> uris = new ArrayList<>(imageUrls.size());
                    // Paths that fail to convert are skipped without notice, so the list can be
                    // shorter than imageUrls; an empty list goes to the single-image fallback.
                    for (String imageUrl : imageUrls) {
                        try {
                            // Each entry is read as a local file path and exposed through
                            // ShareFileProvider so the other app can open it.
                            uris.add(ShareFileProvider.getUriForFile(context, new File(imageUrl)));
                        } catch (Exception ignore) {
                        }
                    }
                    if (uris.isEmpty()) {
                        throw new IllegalArgumentException("no shareable image");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                    context.startActivity(intent);
                    // Success is reported as soon as startActivity returns; what the user does in
                    // the other app is not observed.
                    if (shareListener != null) {
                        shareListener.onShareResult(true, timelineMultiImageType, model, null);
                    }
                } else {
                    //单图分享
                    ComponentName comp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    Intent intent = new Intent().setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("Kdescription", model.description);
                    try {
                        // Only the first path is used; if no URI can be made, the single-image
                        // fallback below runs instead.
                        intent.putExtra(Intent.EXTRA_STREAM, ShareFileProvider.getUriForFile(context, new File(imageUrls.get(0))));
                    } catch (Exception ignore) {
                        throw ignore;
                    }
                    context.startActivity(intent);
                    if (shareListener != null) {
                        shareListener.onShareResult(true, timelineMultiImageType, model, null);
                    }
                }
            } catch (Exception e) {
                // Reached mostly when startActivity throws, for example ActivityNotFoundException
                // when the target activity does not exist.
                if (shareListener != null) {
                    shareListener.onShareResult(false, timelineMultiImageType, model, e.getMessage());
                }
                // decodeFile returns null for an unreadable first path, and the fallback then
                // receives a null bitmap.
                model.bitmap = BitmapFactory.decodeFile(imageUrls.get(0));
                //异常情况，单张图片分享
                Platform platform = ShareManager.createPlatform(9);
                // If createPlatform returns null, the share ends here with only the failure result
                // already sent.
                if (platform != null) {
                    platform.share(context, model);
                }
            }
        } else {
            ShareUtils.showToast(context, "您没有选择要分享的图片");
        }
    }

    @Override
    public void login(Context context) {

    }

    @Override
    public void release(Context context) {
    }

    @Override
    protected void checkModel(ShareModel model) throws IllegalArgumentException {
        // Same emptiness test that share performs inline; it throws without a message.
        if (model.imageUrls == null || model.imageUrls.isEmpty()) {
            throw new IllegalArgumentException();
        }
    }

    private void ensureApi(Context context) {
        // The handle is built from the application context so no Activity is held, and it is
        // registered only once, when created.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareConfig.get().getWxAppId(), false);
            wxApi.registerApp(ShareConfig.get().getWxAppId());
        }
    }
}
