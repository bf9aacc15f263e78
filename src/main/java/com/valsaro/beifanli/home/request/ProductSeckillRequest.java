/*
 * Builds a POST call to rebate.seckill.try.order for one product, parsed into SeckillDetailModel;
 * itemId and seckillType go into mEntityParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.SeckillDetailModel;

public class ProductSeckillRequest extends BaseApiRequest<SeckillDetailModel> {

    public ProductSeckillRequest() {
        setApiMethod("rebate.seckill.try.order");
        setRequestType(NetRequest.RequestType.POST);
    }

    public ProductSeckillRequest setItemId(String itemId) {
        mEntityParams.put("itemId", itemId);
        return this;
    }

    /**
     * The seckill type string is passed through unchecked.
     */
    public ProductSeckillRequest setSeckillType(String seckillType) {
        mEntityParams.put("seckillType", seckillType);
        return this;
    }
}
