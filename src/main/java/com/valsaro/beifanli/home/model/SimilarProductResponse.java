/*
 * Holds a similar-product search result: code and success flags around a nested Data block with
 * similar and hot ProductBean lists, a list size, a has-more flag with its target, and tracking
 * data.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;

import java.util.List;

public class SimilarProductResponse extends MineBexBaseModel {

    public int code;
    public Data data;
    public boolean success;

    public static class Data extends MineBexBaseModel {
        public int similarProductListSize;
        public List<ProductBean> similarProductList;
        public List<ProductBean> hotProductList;
        public String moreSimilarTarget;
        public boolean hasMoreSimilar;
        public boolean useGray;
        public String pageTrackData;
    }

}
