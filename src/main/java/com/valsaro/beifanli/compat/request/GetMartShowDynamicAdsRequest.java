/*
 * Declares the API request that fetches splash screen ad data, parsed into a SplashAdResponse.
 */
package com.valsaro.beifanli.compat.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.compat.model.SplashAdResponse;

public class GetMartShowDynamicAdsRequest extends BaseApiRequest<SplashAdResponse> {
    public GetMartShowDynamicAdsRequest() {
        setApiMethod("rebate.app.splash.get");
    }
}
