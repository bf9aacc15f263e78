/*
 * Builds a call to beifanli.item.detail.get, parsed into ProductDetailTem. Chained setters store
 * itemId, platformSource and type in mUrlParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.home.model.ProductDetailTem;

/**
 * 商品详情页详情请求
 */
public class ProductDetailRequest extends BaseApiRequest<ProductDetailTem> {

    /**
     * No request type is set here, so whatever default the base class uses applies.
     */
    public ProductDetailRequest() {
        setApiMethod("beifanli.item.detail.get");
    }

    public ProductDetailRequest setItemId(String id) {
        mUrlParams.put("itemId", id);
        return this;
    }

    public ProductDetailRequest setPlatformSource(String platformSource) {
        mUrlParams.put("platformSource", platformSource);
        return this;
    }

    public ProductDetailRequest setType(String type) {
        mUrlParams.put("type", type);
        return this;
    }
}
