/*
 * Opens app-download links outside the app. canHandle treats the configured download URL as a
 * regular expression that may match anywhere in the URL. handle then fires an ACTION_VIEW intent
 * for the link.
 */
package com.valsaro.minebex.utils.url;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentUrlHandler extends UrlHandler {

    @Override
    public boolean canHandle(String url) {
        Pattern pattern = Pattern.compile(HBConfigManager.getInstance().getAppDownloadUrl());
        Matcher m = pattern.matcher(url);
        return m.find();
    }

    @Override
    public boolean handle(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android needs this flag to start an activity from a non-Activity context. handle returns
        // true even when no app can open the link, so the chain stops after the toast.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("你的手机不支持浏览器下载,请到应用市场下载");
        }
        return true;
    }
}
