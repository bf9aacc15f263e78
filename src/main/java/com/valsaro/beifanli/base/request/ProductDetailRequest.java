/*
 * Builds a beifanli.item.detail.get request whose reply fills a ProductDetailTem; it sets no
 * request type, so the base class default applies.
 */
package com.valsaro.beifanli.base.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.base.model.ProductDetailTem;

public class ProductDetailRequest extends BaseApiRequest<ProductDetailTem> {

    public ProductDetailRequest(){
        setApiMethod("beifanli.item.detail.get");
    }

    /**
     * Every with method here puts its value without a check, unlike PdtShareGetRequest, which
     * skips empty strings.
     */
    public ProductDetailRequest withItemId(String itemId){
        mUrlParams.put("itemId", itemId);
        return this;
    }

    public ProductDetailRequest withPlatformSource(String platformSource){
        mUrlParams.put("platformSource", platformSource);
        return this;
    }

    public ProductDetailRequest withType(String type){
        mUrlParams.put("type", type);
        return this;
    }

    /**
     * 是否更新足迹
     */
    public ProductDetailRequest withUpdateFootMark(int isUpdate){
        // The flag is sent as an int, not as a boolean.
        mUrlParams.put("updateFootMark", isUpdate);
        return this;
    }
}
