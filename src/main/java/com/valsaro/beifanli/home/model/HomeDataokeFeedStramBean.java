/*
 * Wraps one page of a feed stream: status fields, plus a DataBean with a product list, an opaque
 * pageTrackData string and a hasMore flag. item_list appears both at the top level and inside
 * DataBean.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

/**
 * 大淘客feedstream
 */
public class HomeDataokeFeedStramBean extends MineBexBaseModel {

    public boolean success;
    public String message;
    public int code;
    public DataBean data;
    public List<HomeDataokeProductBean> item_list;

    public static class DataBean extends MineBexBaseModel {
        public List<HomeDataokeProductBean> item_list;
        public String pageTrackData;
        public boolean hasMore;
    }

}
