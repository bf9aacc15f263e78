/*
 * Reply to RequestTaobaoCallbackRequest, holding only the success flag and message, with no code
 * or data.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 淘宝回调请求
 */
public class TaobaoCallbackResponse  extends MineBexBaseModel {

    public boolean success;//是否成功
    public String message;//返回信息

}
