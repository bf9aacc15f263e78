/*
 * Wraps a filtered product page: status fields plus totalResult, an opaque pageTrackData and a
 * ProductBean list. totalResult reads 0 when absent.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;

import java.util.List;

/**
 * 二级页 筛选商品
 */
public class HomeSubCategoryProductBean extends MineBexBaseModel {
    public int code;
    public String message;
    public boolean success;
    public DataBean data;

    public static class DataBean extends MineBexBaseModel {
        public int totalResult;
        public String pageTrackData;
        public List<ProductBean> itemList;
    }
}
