/*
 * Supplies the application context and the helper objects that AdsManager reads once in its
 * constructor. The three abstract helpers are required. The security and executor helpers default
 * to null, in which case AdsManager keeps cache text unencrypted and builds its own thread pool.
 */
package com.valsaro.android.ads;

import android.app.Application;
import android.content.Context;

import com.valsaro.android.ads.helper.AdsCheckHelper;
import com.valsaro.android.ads.helper.AdsConfigHelper;
import com.valsaro.android.ads.helper.AdsCoreHelper;
import com.valsaro.android.ads.helper.AdsExecutorServiceHelper;
import com.valsaro.android.ads.helper.SecurityHelper;

public abstract class AdsHelperCreater {

    Context context;

    public AdsHelperCreater(Application context){
        this.context = context;
    }

    abstract public AdsCoreHelper getCoreHelper();

    abstract public AdsConfigHelper getConfigHelper();

    abstract public AdsCheckHelper getCheckHelper();

    public SecurityHelper getSecurityHelper() {
        return null;
    }

    public AdsExecutorServiceHelper getExecutorServiceHelper() {
        return null;
    }
}
