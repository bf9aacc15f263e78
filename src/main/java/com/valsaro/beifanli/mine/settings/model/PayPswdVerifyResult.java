/*
 * Result of entering the pay password: a success flag and message, a token, and data with the
 * remaining tries and, for a lock, the lock time, title and description.
 */
package com.valsaro.beifanli.mine.settings.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 支付密码输入结果标识
 */

public class PayPswdVerifyResult extends MineBexBaseModel {

    @Expose
    public String message;
    @Expose
    public boolean success;
    @SerializedName("data")
    public Data data;
    @SerializedName("token")
    public String token;

    public static class Data extends MineBexBaseModel {
        @SerializedName("try_left_count")
        public int mTryLeftCount = 0;
        @SerializedName("lock")
        public LockInfo mLockInfo;
    }

    public static class LockInfo extends MineBexBaseModel {
        @SerializedName("lock_time")
        public int lockTime = 0;
        public String title;
        public String desc;
    }
}
