/*
 * The config's H5 offline-package version changed (beibeiaction://minebex/load_cache_service): the
 * package service starts and fetches the packages, as its periodic task starts it.
 */
package com.valsaro.beifanli.compat.action;

import android.content.Context;
import android.content.Intent;

import com.valsaro.minebex.AppEnv;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.module.hybird.LoadCacheServcie;
import com.valsaro.minebex.utils.ServiceStarter;

public class LoadCacheServiceAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        Context context = AppEnv.getContext();
        return ServiceStarter.start(context, new Intent(context, LoadCacheServcie.class));
    }
}
