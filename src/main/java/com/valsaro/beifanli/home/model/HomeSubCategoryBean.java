/*
 * Wraps a sub-category page: status fields plus a DataBean with a showSort flag, paging data and
 * ProductBean items. It also holds a list of sub-categories, each with title, cid, image and
 * target strings.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;

import java.util.List;

public class HomeSubCategoryBean extends MineBexBaseModel {

    public int code;
    public String message;
    public boolean success;
    public DataBean data;

    public static class DataBean extends MineBexBaseModel {
        public boolean showSort;
        public String pageTrackData;
        public int totalResult;
        public List<ProductBean> itemList;
        public List<CategoryListBean> categoryList;
    }

    public static class CategoryListBean extends MineBexBaseModel {
        public String title;
        public String cid;
        public String img;
        public String target;
    }
}
