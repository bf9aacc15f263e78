/*
 * Generic response model holding only a success flag and a message.
 */
package com.valsaro.beifanli.mine.account.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 通用请求成功与否，提示语
 */
public class CommonResponse extends MineBexBaseModel {

    /**
     * 请求成功：true，其他false
     */
    public boolean success;

    public String message;
}
