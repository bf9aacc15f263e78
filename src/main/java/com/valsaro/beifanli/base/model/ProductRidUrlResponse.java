/*
 * Holds the reply to the buy-link and share-link requests: the same code, success and message
 * envelope as the other responses, around one Data that holds every link and code as a string,
 * remaindCount included.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 获取购买/分享链接
 */
public class ProductRidUrlResponse extends MineBexBaseModel{

    public Data data;
    public int code;
    public String message;
    public boolean success;


    public static class Data extends MineBexBaseModel{
        public String clickUrl;
        public String appDownloadUrl;
        public String inviteCode;
        public String remaindCount;
        public String target;
        public String taobaoCode;
        public String onlyTaobaoCode;
        public String schemaUrl;
        public String pddAuthorizeTarget;
    }
}
