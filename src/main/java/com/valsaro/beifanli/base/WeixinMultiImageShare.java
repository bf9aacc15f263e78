/*
 * Turns the model's image paths into content URIs through ShareFileProvider and sends them
 * together in one ACTION_SEND_MULTIPLE intent aimed at a fixed component.
 */
package com.valsaro.beifanli.base;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareFileProvider;
import com.minebex.common.share.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands several saved images to a WeChat chat through WeChat's own image share screen, as the
 * timeline platform does for the timeline; without WeChat it says so.
 */
public class WeixinMultiImageShare {

    public void share(Context context, ShareModel model) {
        // A null context or model, or an empty list, returns without doing anything or showing a
        // message.
        if (context == null || model == null || model.imageUrls == null || model.imageUrls.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(model.imageUrls.size());
        for (String path : model.imageUrls) {
            // Each entry is used as a local file path.
            uris.add(ShareFileProvider.getUriForFile(context, new File(path)));
        }
        // The explicit component means only that app's screen can receive the intent. The
        // read-grant flag lets it open the content URIs, and NEW_TASK allows starting from a
        // context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"))
                .setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ShareUtils.showToast(context, "您还没有安装微信");
        }
    }
}
