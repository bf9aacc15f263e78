/*
 * Builds a POST call to beifanli.sim.search, parsed into SimilarProductResponse. Chained setters
 * add itemId, platformSource and fromSource to mEntityParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.SimilarProductResponse;

/**
 * 相似商品列表
 */
public class SimilarProductRequest extends BaseApiRequest<SimilarProductResponse> {

    public SimilarProductRequest() {
        setApiMethod("beifanli.sim.search");
        // deviceSource is fixed at 1 for every instance and is set before any setter runs; no
        // method here changes it.
        mEntityParams.put("deviceSource", 1);
        setRequestType(NetRequest.RequestType.POST);
    }

    public SimilarProductRequest setItemId(String itemId) {
        mEntityParams.put("itemId", itemId);
        return this;
    }

    public SimilarProductRequest setPlatformSource(String platformSource) {
        mEntityParams.put("platformSource", platformSource);
        return this;
    }

    public SimilarProductRequest setFromSource(String fromSource) {
        mEntityParams.put("fromSource", fromSource);
        return this;
    }
}
