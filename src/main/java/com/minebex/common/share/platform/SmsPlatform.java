/*
 * Opens the system SMS composer prefilled with title, description and url, separated by spaces,
 * and reports to shareListener under the channel "sms".
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareUtils;

/**
 * Function: 短信分享
 */
class SmsPlatform extends Platform {

    public static final String CHANNEL_SMS = "sms";

    @Override
    public void login(Context context) {

    }

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        StringBuilder sb = new StringBuilder();
        // StringBuilder appends null fields as the text "null".
        sb.append(model.title).append(" ").append(model.description).append(" ").append(model.url);
        try {
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", sb.toString());
            context.startActivity(it);
            // Success is reported as soon as the composer starts; whether a message is sent is not
            // known here.
            if (shareListener != null) shareListener.onShareResult(true, CHANNEL_SMS, model, null);

        } catch (Exception e) {
            // A failed launch shows a toast and reports failure with the exception message.
            ShareUtils.showToast(context, "您的手机不支持短信发送");
            if (shareListener != null) shareListener.onShareResult(false, CHANNEL_SMS, model, e.getMessage());
        }
    }

    @Override
    public void release(Context context) {

    }
}
