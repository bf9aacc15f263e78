/*
 * Wraps one page of liked-product results: status fields plus a DataBean with ProductBean items,
 * an opaque pageTrackData string and hasMore, which reads false when absent.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;

import java.util.List;

/**
 * 猜你喜欢
 */
public class HomeGuessULikeBean extends MineBexBaseModel {

    public boolean success;
    public String message;
    public int code;
    public DataBean data;

    public static class DataBean extends MineBexBaseModel {
        public List<ProductBean> itemList;
        public String pageTrackData;
        public boolean hasMore;
    }
}
