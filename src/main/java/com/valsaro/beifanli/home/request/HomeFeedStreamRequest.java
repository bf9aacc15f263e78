/*
 * Builds a POST call to rebate.category.product.list that fetches products for one category,
 * parsed into HomeDataokeFeedStramBean; category and index go into mEntityParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeDataokeFeedStramBean;

public class HomeFeedStreamRequest extends BaseApiRequest<HomeDataokeFeedStramBean> {

    public HomeFeedStreamRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.category.product.list");
    }

    public HomeFeedStreamRequest setCategory(String category) {
        mEntityParams.put("category", category);
        return this;
    }

    /**
     * The index is sent as given; nothing here checks its range.
     */
    public HomeFeedStreamRequest setIndex(int index) {
        mEntityParams.put("index", index);
        return this;
    }
}
