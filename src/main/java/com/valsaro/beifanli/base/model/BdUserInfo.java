/*
 * Adds account fields to MinebexUserInfo, mapped from snake_case JSON keys: a money amount, a login
 * type, a help-contact URL and three order counts, each of which stays 0 when its key is absent.
 */
package com.valsaro.beifanli.base.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.account.MinebexUserInfo;

/**
 * 倍点BeibeiUserInfo
 */
public class BdUserInfo extends MinebexUserInfo {
    @SerializedName("beidian_money")
    public int beidianMoney;

    @SerializedName("user_login_type")
    public int userLoginType;//用户登录类型
    /**
     * 返回用户客服中心接入地址.
     */
    @SerializedName("help_contact_url")
    public String mHelpContactUrl;

    @SerializedName("wait_pay_count")
    public int waitPayCount;//待支付

    @SerializedName("wait_receipt_count")
    public int waitReceiptCount;//待收货

    @SerializedName("completed_count")
    public int completedCount;//已完成

}
