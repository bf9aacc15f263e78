/*
 * Builds a POST to beifanli.tbk.target.click that yields a ProductRidUrlResponse; unlike the GET
 * requests, its values go into mEntityParams rather than the URL parameters.
 */
package com.valsaro.beifanli.base.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.base.model.ProductRidUrlResponse;

public class ProductRidBuyUrlRequest extends BaseApiRequest<ProductRidUrlResponse> {

    public ProductRidBuyUrlRequest() {
        setApiMethod("beifanli.tbk.target.click");
        setRequestType(NetRequest.RequestType.POST);
    }

    /**
     * Values are put without a check, and each method returns this so the calls can be chained.
     */
    public ProductRidBuyUrlRequest withClickUrl(String clickUrl) {
        mEntityParams.put("clickUrl", clickUrl);
        return this;
    }

    public ProductRidBuyUrlRequest withItemId(String itemId) {
        mEntityParams.put("itemId", itemId);
        return this;
    }

    public ProductRidBuyUrlRequest withTlj(boolean isTlj) {
        // The boolean is put as it is, so false is sent as well as true.
        mEntityParams.put("isTlj", isTlj);
        return this;
    }

    public ProductRidBuyUrlRequest withPlatformSource(String platformSource) {
        mEntityParams.put("platformSource", platformSource);
        return this;
    }
}
