/*
 * Builds a POST call to beifanli.home.guessLike, parsed into HomeGuessULikeBean. Filter and paging
 * setters write into mEntityParams. Sorting is split into two keys, sortType for the field and
 * sort for the direction, each set only through named helper methods.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeGuessULikeBean;

/**
 * 首页猜你喜欢Request
 */
public class HomeGuessULikeRequest extends BaseApiRequest<HomeGuessULikeBean> {

    public HomeGuessULikeRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.home.guessLike");
    }

    public HomeGuessULikeRequest setMaterialId(String materialId) {
        mEntityParams.put("materialId", materialId);
        return this;
    }

    public HomeGuessULikeRequest setCid(String cid) {
        mEntityParams.put("cid", cid);
        return this;
    }

    public HomeGuessULikeRequest setPage(int page) {
        mEntityParams.put("page", page);
        return this;
    }

    public HomeGuessULikeRequest setPageSize(int pageSize) {
        mEntityParams.put("pageSize", pageSize);
        return this;
    }

    /**
     * Private so that only the sortBy methods choose the field value.
     */
    private HomeGuessULikeRequest setSortType(String sortType) {
        mEntityParams.put("sortType", sortType);
        return this;
    }

    private HomeGuessULikeRequest setSort(String sort) {
        mEntityParams.put("sort", sort);
        return this;
    }

    public HomeGuessULikeRequest setNameEn(String nameEn) {
        mEntityParams.put("nameEn", nameEn);
        return this;
    }

    /**
     * Only sets the direction; for example, sortByPrice().sortDesc() sends sortType price with
     * sort _des.
     */
    public HomeGuessULikeRequest sortDesc() {
        return setSort("_des");
    }

    public HomeGuessULikeRequest sortAsc() {
        return setSort("_asc");
    }

    public HomeGuessULikeRequest sortBySales() {
        return setSortType("total_sale");
    }

    public HomeGuessULikeRequest sortByPrice() {
        return setSortType("price");
    }

    /**
     * Removes only sortType. A direction set earlier stays, so after
     * sortByPrice().sortAsc().clearSortType() only sort _asc is sent.
     */
    public HomeGuessULikeRequest clearSortType() {
        mEntityParams.remove("sortType");
        return this;
    }

    public HomeGuessULikeRequest sortByCommission() {
        return setSortType("total_commission");
    }

}
