/*
 * Builds a POST call to beifanli.home.secondaryCategoryDetailGet, parsed into
 * HomeSubCategoryProductBean. It carries the same keys as the guess-like and category detail
 * requests: materialId, cid, page, pageSize and nameEn in mEntityParams. A sort field and a sort
 * direction are set only through the sortBy and sortAsc or sortDesc helpers.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeSubCategoryProductBean;

/**
 * 首页二级品类商品Request
 */
public class HomeSubCategoryProductRequest extends BaseApiRequest<HomeSubCategoryProductBean> {

    public HomeSubCategoryProductRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.home.secondaryCategoryDetailGet");
    }

    public HomeSubCategoryProductRequest setMaterialId(String materialId) {
        mEntityParams.put("materialId", materialId);
        return this;
    }

    public HomeSubCategoryProductRequest setCid(String cid) {
        mEntityParams.put("cid", cid);
        return this;
    }

    public HomeSubCategoryProductRequest setPage(int page) {
        mEntityParams.put("page", page);
        return this;
    }

    public HomeSubCategoryProductRequest setPageSize(int pageSize) {
        mEntityParams.put("pageSize", pageSize);
        return this;
    }

    public HomeSubCategoryProductRequest setNameEn(String nameEn) {
        mEntityParams.put("nameEn", nameEn);
        return this;
    }

    /**
     * Private so the field value is limited to total_sale, price or total_commission.
     */
    private HomeSubCategoryProductRequest setSortType(String sortType) {
        mEntityParams.put("sortType", sortType);
        return this;
    }

    private HomeSubCategoryProductRequest setSort(String sort) {
        mEntityParams.put("sort", sort);
        return this;
    }

    /**
     * Each call replaces the previous direction. The field key is separate, so the order of sortBy
     * and sortDesc calls does not matter.
     */
    public HomeSubCategoryProductRequest sortDesc() {
        return setSort("_des");
    }

    public HomeSubCategoryProductRequest sortAsc() {
        return setSort("_asc");
    }

    public HomeSubCategoryProductRequest sortBySales() {
        return setSortType("total_sale");
    }

    public HomeSubCategoryProductRequest sortByPrice() {
        return setSortType("price");
    }

    public HomeSubCategoryProductRequest sortByCommission() {
        return setSortType("total_commission");
    }

    /**
     * Leaves any sort direction in place, because no method here removes the sort key.
     */
    public HomeSubCategoryProductRequest clearSortType() {
        mEntityParams.remove("sortType");
        return this;
    }

}
