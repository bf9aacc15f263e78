/*
 * Gson model of the dynamic app config: each field is filled from the JSON key in its
 * SerializedName, and keys are matched verbatim, including version suffixes such as the one on the
 * home skin key. Field initializers act as defaults because Gson builds the object through the
 * no-argument constructor, so a missing key keeps values such as mHttpDnsType at 1. Only some
 * fields carry @Expose; whether the unmarked ones are read depends on how the parsing Gson
 * instance is built.
 */
package com.valsaro.minebex.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.model2.DynamicDsapi;
import com.valsaro.minebex.net.AbTest;
import com.valsaro.minebex.utils.imgupload.ImgUploadModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HBConfig extends MineBexBaseModel {

    @Expose
    @SerializedName("time")
    public long mTime;

    @Expose
    @SerializedName("nezha_events_migration")
    public HashMap<String, Integer> nezheEventMigration;

    /**
     * 性能统计采样率
     */
    @Expose
    @SerializedName("performance_statistics_sample_for_targets")
    public HashMap<String, Float> mPerTargets;

    /**
     * 图片上传相关配置
     */
    @Expose
    @SerializedName("img_upload_config")
    public ImgUploadModel mImgUploadConfig;

    @SerializedName("ad_bds")
    public List<String> mAdBds;

    @SerializedName("list_view_img_header")
    public String mListViewImgHeader;

    @SerializedName("error_report_url")
    public String mErrorReportUrl;

    /**
     * 主页皮肤
     */
    @Expose
    @SerializedName("ms_home_skin_7.18.00")
    public ThemeModel mTheme;

    /**
     * 默认使用http dns解析
     */
    @Expose
    @SerializedName("http_dns_type_340")
    public int mHttpDnsType = 1;

    /**
     * hybrid api 地址
     */
    @Expose
    @SerializedName("hybrid_api_url_v2")
    public String mHybirdUrl;

    /**
     * 图片是否使用webP new格式
     */
    @Expose
    @SerializedName("is_use_webp_new_format")
    public boolean isUseWebP;

    @Expose
    @SerializedName("hmspage_url_rdirect_map")
    public String mPageUrlRdirect;

    @Expose
    @SerializedName("dynamic_notlogin_dsapis")
    public List<DynamicDsapi> mDynamicDsapi;

    @Expose
    @SerializedName("rtlog_max_count")
    public int mRtlogMaxCount;

    /**
     * Kept as a String, unlike mRtlogMinInterval which is parsed as a long, so readers must parse
     * it themselves.
     */
    @Expose
    @SerializedName("rtlog_retry_interval")
    public String mRtlogRetryInterval;

    @Expose
    @SerializedName("rtlog_min_interval")
    public long mRtlogMinInterval;

    @Expose
    @SerializedName("rtlog_blacklist")
    public String mRtlogBlacklist;

    @Expose
    @SerializedName("hybrid_cache_version")
    //hybrid本地存储版本号
    public String mHybridCacheVersion;

    @Expose
    @SerializedName("dynamic_v2_ab_tests")
    //AB测试表
    public List<AbTest> ab_tests;

    @Expose
    @SerializedName("business_ab_tests")
    //业务AB测试表
    public List<AbTest> business_ab_tests;

    @Expose
    @SerializedName("webp")
    public Map<String, Object> webpConfig;

    @Expose
    @SerializedName("hotfix")
    public String mHotfixConfig;

    @Expose
    @SerializedName("push_hw_gate")
    public int mPushHWGate;

    @SerializedName("frame_skip_check_on")
    public int frameSkipCheckOn = 1;

    @Expose
    @SerializedName("app_dl")
    public String mAppDL;

    @SerializedName("is_use_https")
    public boolean isUseHttps;

    /**
     * Stays 600 when the key is absent; this code gives no unit for it.
     */
    @SerializedName("ads_memory_cache_expire_time")
    public int adsMemoryCacheExpireTime = 600;

    @SerializedName("hybrid_host_white_list")
    public List<String> mHybridHostWhiteList;

    //听云设备采样比例
    @SerializedName("tingyun_device_ratio")
    public String mTingyunDeviceRatio;

    /**
     * ConfigPullInfo is the type whose interval field ConfigManager uses to set its polling
     * period.
     */
    @SerializedName("config_pull_types")
    public List<ConfigPullInfo> mConfigPullTypes;

    @SerializedName("hms_redirect_enable_domains")
    public List<String> mRedirectEnableDomains;

    @SerializedName("hybrid_cache_enable")
    public int mHybridCacheEnable;

    @SerializedName("hybrid_cache_repeat_interval")
    public int mHybridCacheRepeatInterval = 60;

    @Expose
    @SerializedName("dsapi_append_id_close")
    public boolean mIsDsapiAppendIdClose;

    /**
     * Int switch that stays 1 when the key is missing; most int flags below likewise keep a
     * default of 1 or 0.
     */
    @Expose
    @SerializedName("not_modify_switchon")
    public int mNotModifySwitchon = 1;

    //是否启用msgpack
    @Expose
    @SerializedName("enable_msgpack")
    public boolean enableMsgPack;

    @Expose
    @SerializedName("use_monitor")
    public int isUseMonitor = 1;

    @Expose
    @SerializedName("auto_data_switch")
    public int autoDataSwitch = 0;

    //加载缓存开关
    @Expose
    @SerializedName("load_cache_switch")
    public int loadCacheSwitch = 0;

    @Expose
    @SerializedName("open_mars_xlog")
    public int openMarsXlog = 0;

    @Expose
    @SerializedName("open_xlog_server_report")
    public int openXlogServerReport = 1;

    @Expose
    @SerializedName("upyun_upload_http_enable")
    public boolean isUpyunUploadHttpEnable = true;

    @Expose
    @SerializedName("open_xlog_track_report")
    public int openXlogTrackReport = 1;

    //域名切换开关 1:开启 0:关闭
    @Expose
    @SerializedName("open_host_switch")
    public int openHostSwitch = 1;

    //是否开启帧率统计
    @Expose
    @SerializedName("open_target_frame_statistics")
    public int openTargetFrameSts = 1;

    @SerializedName("msgchannel_method_list")
    public List<String> msgChannelMethodList;

    @Expose
    @SerializedName("open_h5_request_interceptor")
    public int openH5RequestInterceptor = 0;

    @Expose
    @SerializedName("is_open_msgchannel")
    public int isOpenMsgChannel = 0;

    /**
     * Stays 600 when the key is absent from the config.
     */
    @SerializedName("search_char_max_length")
    public int searchCharMaxLength = 600;
}
