/*
 * Copies a text-plus-link line to the clipboard, shows a toast and posts a COPY success event;
 * login and release do nothing.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.common.share.R;
import com.minebex.common.share.ShareModel;
import com.minebex.common.share.event.ShareChannel;
import com.minebex.common.share.util.ShareUtils;

/**
 * Function: 复制地址
 */
public class CopyPlatform extends Platform {

    @Override
    public void login(Context context) {

    }

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        // The prefix is chosen in order: channel (only with a non-zero platformType), then title,
        // then description. For example, channel "A" with url "u" copies "A u" labelled "A".
        if (!TextUtils.isEmpty(model.channel) && model.platformType != 0) {
            ShareUtils.copyToClipboard(context, model.channel + " " + model.url, model.channel);
        } else if (!TextUtils.isEmpty(model.title)) {
            ShareUtils.copyToClipboard(context, model.title + " " + model.url, model.title);
        } else {
            ShareUtils.copyToClipboard(context, model.description + " " + model.url, model.title);
        }
        // A non-empty copyTip replaces the default toast text.
        ShareUtils.showToast(context, TextUtils.isEmpty(model.copyTip) ? context.getText(R.string.tip_info_been_copied_to_clipboard) : model.copyTip);
        ShareUtils.postShareEvent(ShareChannel.TYPE_SUCCESS, model, ShareChannel.CHANNEL_COPY);
    }

    @Override
    public void release(Context context) {

    }
}
