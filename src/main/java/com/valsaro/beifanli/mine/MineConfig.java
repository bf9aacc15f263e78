/*
 * Holds this module's remote settings, filled by Gson from the keys named in SerializedName, and
 * exposes static getters that fetch the current instance from ConfigManager. Each getter falls
 * back when the manager or the config object is missing: the title getter to an empty string, the
 * two text getters to null, and the entry flag to 1.
 */
package com.valsaro.beifanli.mine;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.beifanli.base.config.ConfigManager;

public class MineConfig {

    @SerializedName("cb_title")
    private String cbTitle;
    //是否展示未登录入口
    @SerializedName("show_no_login_entry")
    public int showNoLoginEntry = 1;
    @SerializedName("invite_item")
    public Ads inviteAds;
    @SerializedName("new_user_coupon_text")
    public String newUserCouponText;
    @SerializedName("mine_eval_title")
    private String mineEvalTitle;

    public static String getCbTitle() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            MineConfig mineConfig = configManager.getConfig(MineConfig.class);
            // An empty configured title is treated like a missing one.
            if (mineConfig != null && !TextUtils.isEmpty(mineConfig.cbTitle)) {
                return mineConfig.cbTitle;
            }
        }
        return "";
    }

    public static String getMineEvalTitle() {
        ConfigManager config = ConfigManager.getInstance();
        if (config == null) {
            return null;
        }
        MineConfig mineConfig = config.getConfig(MineConfig.class);
        if (mineConfig == null) {
            return null;
        }
        return mineConfig.mineEvalTitle;
    }

    public static String getNewUserCouponText() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            MineConfig mineConfig = configManager.getConfig(MineConfig.class);
            if (mineConfig != null) {
                return mineConfig.newUserCouponText;
            }
        }
        return null;
    }

    /**
     * 获取是否展示未登录入口
     */
    public static int getShowNoLoginEntry() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            MineConfig mineConfig = configManager.getConfig(MineConfig.class);
            if (mineConfig != null) {
                return mineConfig.showNoLoginEntry;
            }
        }
        return 1;
    }

}
