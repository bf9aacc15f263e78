/*
 * Links for the phone's own apps that a page may carry: tel: opens the dialer, mailto: and
 * sms:/smsto: a new message, market: the app store. Web links are left to the rest of the chain,
 * since web views hand every link they load through it.
 */
package com.valsaro.minebex.utils.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.minebex.utils.ToastUtils;

public class ExtraUrlHandler extends UrlHandler {

    @Override
    public boolean canHandle(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "tel".equals(scheme) || "mailto".equals(scheme) || "sms".equals(scheme)
                || "smsto".equals(scheme) || "market".equals(scheme);
    }

    @Override
    public boolean handle(String url, Context context) {
        if (context == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String action;
        if ("tel".equals(scheme)) {
            action = Intent.ACTION_DIAL;
        } else if ("market".equals(scheme)) {
            action = Intent.ACTION_VIEW;
        } else {
            action = Intent.ACTION_SENDTO;
        }
        Intent intent = new Intent(action, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("没有可以打开此链接的应用");
        }
        return true;
    }
}
