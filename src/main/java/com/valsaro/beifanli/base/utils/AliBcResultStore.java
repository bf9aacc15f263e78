package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.beifanli.base.model.AliBcSDKModel;
import com.valsaro.beifanli.base.utils.alibc.AliBcSDKUtils;

/**
 * Where a fetched buy result goes: the trade parameters of an item open its trade page through
 * the Alibc SDK; a buy link opens through the router, its app link first, then the click URL,
 * then the degrade URL.
 */
public final class AliBcResultStore {

    private AliBcResultStore() {
    }

    public static void save(AliBcSDKModel model) {
        if (model != null) {
            AliBcSDKUtils.Companion.getInstance().openTradePage(model);
        }
    }

    public static boolean openBuyUrl(Context context, String platformSource, String clickUrl, String schemaUrl,
                                     String degradeUrl, Bundle extras) {
        if (UrlOpenUtils.openUrl(context, clickUrl, schemaUrl, extras)) {
            return true;
        }
        return !TextUtils.isEmpty(degradeUrl) && Router.open(context, degradeUrl, extras);
    }
}
