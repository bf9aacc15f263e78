/*
 * Builds a POST to beifanli.tbk.item.share that is answered with the same ProductRidUrlResponse as
 * the buy request, carrying the click URL, item title, picture URL, platform source and item id.
 */
package com.valsaro.beifanli.base.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.base.model.ProductRidUrlResponse;

public class ProductRidShareUrlRequest extends BaseApiRequest<ProductRidUrlResponse> {

    public ProductRidShareUrlRequest(){
        setApiMethod("beifanli.tbk.item.share");
        setRequestType(NetRequest.RequestType.POST);
    }

    /**
     * Every setter writes into mEntityParams without checking for null or empty values and returns
     * this for chaining.
     */
    public ProductRidShareUrlRequest withClickUrl(String clickUrl) {
        mEntityParams.put("clickUrl", clickUrl);
        return this;
    }

    public ProductRidShareUrlRequest withItemTitle(String itemTitle) {
        mEntityParams.put("itemTitle", itemTitle);
        return this;
    }

    public ProductRidShareUrlRequest withItemPicUrl(String itemPicUrl) {
        mEntityParams.put("itemPicUrl", itemPicUrl);
        return this;
    }

    public ProductRidShareUrlRequest withPlatformSource(String platformSource) {
        mEntityParams.put("platformSource", platformSource);
        return this;
    }

    public ProductRidShareUrlRequest withItemId(String itemId) {
        mEntityParams.put("itemId", itemId);
        return this;
    }

}
