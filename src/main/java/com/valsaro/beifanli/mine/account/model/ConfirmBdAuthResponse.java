/*
 * Response model holding only a success flag and message text.
 */
package com.valsaro.beifanli.mine.account.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class ConfirmBdAuthResponse extends MineBexBaseModel {

    /**
     * 是否成功
     */
    public boolean success;

    public String message;
}
