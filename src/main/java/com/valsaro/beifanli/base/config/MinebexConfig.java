/*
 * Holds the app's remote configuration as a Gson model, and each field is filled from the JSON key
 * named in its SerializedName. ConfigManager caches one instance and reads it through its getters.
 * Initializers give a newly constructed instance its starting values. Many int fields are switches
 * that ConfigManager treats as on only when they equal exactly 1.
 */
package com.valsaro.beifanli.base.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.config.ThemeModel;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.HashMap;

public class MinebexConfig extends MineBexBaseModel {
    @Expose
    @SerializedName("update_type")
    public int mUpdateType;
    @SerializedName("list_view_img_header")
    public String mListViewImgHeader;
    /**
     * ConfigManager.getApiUrl uses its built-in gateway URL instead when this is null or empty.
     */
    @SerializedName("api_url")
    public String mApiUrl;
    @Expose
    @SerializedName("auto_data_switch")
    public int autoDataSwitch = 1;
    @Expose
    @SerializedName("load_cache_switch")
    public int loadCacheSwitch = 0;
    /**
     * ConfigManager.getServerTime returns this as-is, and returns 0 when no config is loaded.
     */
    @Expose
    @SerializedName("time")
    public long mTime;
    @Expose
    @SerializedName("ms_home_cache_isopen")
    public boolean isCloseMsHomeCache;
    @Expose
    @SerializedName("customer_service")
    public String mCustomerServer;
    /**
     * getMinebexPushSwitch returns an empty map instead when this is null.
     */
    @Expose
    @SerializedName("minebex_push_switch")
    public HashMap<String, Integer> minebexPushSwitch;
    @Expose
    @SerializedName("events_delete_on_ui_thread")
    public int eventsDeleteOnUIThread = 1;

    @Expose
    @SerializedName("nezha_events_migration")
    public HashMap<String, Integer> nezheEventMigration;
    /**
     * ConfigManager.getLive800CachedReg uses this pattern text in place of its built-in one when
     * it is non-empty.
     */
    @Expose
    @SerializedName("live800_cached_reg_v2")
    public String mLive800CachedReg;
    @Expose
    @SerializedName("ms_home_skin_7.18.00")
    public ThemeModel mTheme;
    @SerializedName("is_use_https_v2")
    public boolean isUseHttps;

    @Expose
    @SerializedName("upyun_upload_http_enable")
    public boolean isUpyunUploadHttpEnable;

    // 打开mars xlog的开关
    @Expose
    @SerializedName("open_mars_xlog")
    public int openMarsXlog = 0;

    @Expose
    @SerializedName("open_xlog_server_report")
    public int openXlogServerReport = 1;

    @Expose
    @SerializedName("pdt_detail_show_new_cart_icon")
    public boolean showPdtDetailNewCartIcon = true;

    @Expose
    @SerializedName("pdt_detail_show_pintuan_price_tip")
    public boolean showPdtDetailPinTuanPriceTip = true;

    // 控制tracker的xlog上报
    @Expose
    @SerializedName("open_xlog_track_report")
    public int openXlogTrackReport = 1;

    // 控制重要日志的xlog上报
    @Expose
    @SerializedName("open_xlog_info_report")
    public int openXlogInfoReport = 1;


    @Expose
    @SerializedName("minebex_h5_encrypt_key")
    public String h5EncryptKey = "";

    @Expose
    @SerializedName("open_host_switch")
    public int openHostSwitch = 1;

    /**
     * isAliYunDnsPodEnabled compares this with 1, so any other number counts as off; the two flags
     * below are read the same way.
     */
    @Expose
    @SerializedName("open_aliyun_dnspod")
    public int openAliYunDnsPod = 0;

    @SerializedName("android_dns_cache_polling_mechanism_opt_enable")
    public int newHttpDnsCachePollingMechanismOptEnable = 0;

    @SerializedName("android_app_sleep_mechanism_enable")
    public int appSleepMechanismOptEnable = 1;

    @SerializedName("login_benefit_info")
    public LoginBenefitInfo mLoginBenefitInfo;

    @SerializedName("show_share_money_hint_text")
    public boolean mShowShareMoneyText;

    /**
     * This initial entry is also what ConfigManager.getPopupQueryWhiteList returns when no config
     * is loaded.
     */
    @Expose
    @SerializedName("popup_query_white_list")
    public String[] mPopupQueryWhiteList = new String[] {"bfl/mart/home"};

    @Expose
    @SerializedName("query_popup_when_search_canceled")
    public int mQueryPopupWhenSearchCanceled = 0;

    @Expose
    @SerializedName("enable_hot_start_fetch_jump")
    public int mEnableHotStartFetchJump = 0;

    @SerializedName("show_product_vip_item")
    public boolean mShowProductVipItem;
}
