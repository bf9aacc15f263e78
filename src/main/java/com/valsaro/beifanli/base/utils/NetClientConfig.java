package com.valsaro.beifanli.base.utils;

import android.content.Context;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.netlibrary.NetClient;

/**
 * The app's settings for the shared network client: the application context.
 */
public class NetClientConfig implements NetClient.Config {

    public static NetClientConfig create() {
        return new NetClientConfig();
    }

    @Override
    public Context getContext() {
        return AppGlobals.getApplication();
    }
}
