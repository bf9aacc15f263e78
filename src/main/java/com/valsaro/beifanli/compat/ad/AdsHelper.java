package com.valsaro.beifanli.compat.ad;

import android.app.Application;

import com.valsaro.minebex.ad.AppAdsHelperCreator;

/**
 * The app's ad helpers for the ads core (set up in every process at start): the framework's
 * AppAdsHelperCreator.
 */
public class AdsHelper extends AppAdsHelperCreator {

    public AdsHelper(Application application) {
        super(application);
    }
}
