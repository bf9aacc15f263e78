/*
 * Builds a POST call to beifanli.item.collection.update that changes a product's collected state.
 * itemId, platform and opType go into mEntityParams, and the reply is parsed into CommonData.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class ProductCollectRequest extends BaseApiRequest<CommonData> {
    public ProductCollectRequest() {
        setApiMethod("beifanli.item.collection.update");
        setRequestType(NetRequest.RequestType.POST);
    }

    public ProductCollectRequest setItemId(String itemId) {
        mEntityParams.put("itemId", itemId);
        return this;
    }

    public ProductCollectRequest setPlatform(int platform) {
        mEntityParams.put("platform", platform);
        return this;
    }

    /**
     * true sends opType 1, false sends opType 0.
     */
    public ProductCollectRequest setCollect(boolean collect) {
        mEntityParams.put("opType", collect ? 1 : 0);
        return this;
    }
}
