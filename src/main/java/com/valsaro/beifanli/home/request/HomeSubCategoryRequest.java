/*
 * Builds a POST call to beifanli.home.categoryDetailGet, parsed into HomeSubCategoryBean, with
 * filter and paging values in mEntityParams. Sorting uses two keys set by helpers: the sortBy
 * methods put total_sale, price or total_commission in sortType, and sortAsc or sortDesc put _asc
 * or _des in sort.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeSubCategoryBean;

/**
 * 首页品类详情列表Request
 */
public class HomeSubCategoryRequest extends BaseApiRequest<HomeSubCategoryBean> {

    public HomeSubCategoryRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.home.categoryDetailGet");
    }

    public HomeSubCategoryRequest setMaterialId(String materialId) {
        mEntityParams.put("materialId", materialId);
        return this;
    }

    public HomeSubCategoryRequest setNameEn(String nameEn) {
        mEntityParams.put("nameEn", nameEn);
        return this;
    }

    public HomeSubCategoryRequest setCid(String cid) {
        mEntityParams.put("cid", cid);
        return this;
    }

    /**
     * The page value is passed through unchecked.
     */
    public HomeSubCategoryRequest setPage(int page) {
        mEntityParams.put("page", page);
        return this;
    }

    public HomeSubCategoryRequest setPageSize(int pageSize) {
        mEntityParams.put("pageSize", pageSize);
        return this;
    }

    /**
     * Private so sortType only receives the three values named by the sortBy methods.
     */
    private HomeSubCategoryRequest setSortType(String sortType) {
        mEntityParams.put("sortType", sortType);
        return this;
    }

    private HomeSubCategoryRequest setSort(String sort) {
        mEntityParams.put("sort", sort);
        return this;
    }

    public HomeSubCategoryRequest sortDesc() {
        return setSort("_des");
    }

    public HomeSubCategoryRequest sortAsc() {
        return setSort("_asc");
    }

    public HomeSubCategoryRequest sortBySales() {
        return setSortType("total_sale");
    }

    public HomeSubCategoryRequest sortByPrice() {
        return setSortType("price");
    }

    /**
     * Removes sortType but keeps sort, so a later sortBy call picks up the direction already
     * chosen.
     */
    public HomeSubCategoryRequest clearSortType() {
        mEntityParams.remove("sortType");
        return this;
    }

    public HomeSubCategoryRequest sortByCommission() {
        return setSortType("total_commission");
    }
}
