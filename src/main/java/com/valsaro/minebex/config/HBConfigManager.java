/*
 * Holds the app's remote JSON configuration as one process-wide instance and serves typed settings
 * from it. The raw string is parsed three ways: into an HBConfig for the fixed getters, into a
 * flat key-to-text map for generic lookups, and on request into any model class, cached per class
 * against a hash of the raw text. saveConfig routes a new string through initInstance, which
 * rebuilds the instance only when the hash differs, then stores the string in secure preferences
 * and raises an update event. getInstance builds lazily from the stored string. Most getters fall
 * back to a built-in default when nothing was parsed.
 */
package com.valsaro.minebex.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.minebex.log.MineBexLogger;
import com.valsaro.android.hbhybrid.utils.HybridDefaults;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.cache.CacheKeys;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.model2.DynamicDsapi;
import com.valsaro.minebex.net.AbTest;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HBConfigManager {

    private static final String TAG = "HBConfigManager";

    public static final String ETAG_HEADER = "Minebex-Etag";

    /**
     * Never changed in place: initInstance replaces the whole object, so a new config also starts
     * with fresh classCache and configMap.
     */
    private static HBConfigManager instance;
    private boolean webpUseLocalSetting = false;
    private boolean webpOpenDebug = false;

    public static final String CONFIG_PREF_KEY = "com.valsaro.minebex.config.HBConfigManager.config";
    public static final String CACHE_TIME_KEY = "bybrid_cache_time";

    /**
     * Static, so it outlives the instance it was computed for; it serves both as initInstance's
     * "same config?" test and as the freshness stamp in classCache.
     */
    private static String configHash;
    private String rawConfig; // 未解析的配置
    private HBConfig hbConfig; // 解析后的配置
    /**
     * Maps a model class to the hash it was parsed under and the parsed object; an entry counts
     * only while its hash equals configHash.
     */
    private HashMap<Object, Pair<String, Object>> classCache = new HashMap<>();
    private SharedPreferences.OnSharedPreferenceChangeListener cacheChangeListener;
    /**
     * Top-level keys only, with values kept as JSON text; keys whose text is empty are left out.
     */
    private Map<String, String> configMap = new HashMap<>(); //通用的配置解析仓库，用来存放泛化的解析的数据

    /**
     * The debug WebP overrides are read before the empty check, so they apply even when there is
     * no config. Empty input returns early, leaving hbConfig null and every getter on its default
     * branch.
     */
    private HBConfigManager(String config) {
        if (LogUtils.enabled) {
            webpUseLocalSetting = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "Webp_UseLocalSetting");
            webpOpenDebug = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "Webp_OpenDebug");
        }
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // The steps run in order and any Throwable stops the rest, so a failure in an early step
        // leaves rawConfig and configHash as they were.
        try {
            hbConfig = GsonUtils.fromJsonSafe(config, HBConfig.class);
            loadConfigMap(config);
            rawConfig = config;
            String hash = CacheKeys.calcHash(config);
            configHash = hash;
            // Every construction registers a new listener, and it is in place before the cache
            // version is written below.
            registerCacheListener();
            PreferenceUtils.putSecureString(AppGlobals.getApplication(), CACHE_TIME_KEY, HBConfigManager.this.getHybridCacheVersion());
        } catch (Throwable e) {
            if (MineBexLogger.isEnabled()) {
                MineBexLogger.getLogger("ConfigInfo").log("HBConfigManager constructor fail: " + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * With no hash yet, a fresh object parsed from "{}" is returned and nothing is cached.
     * Example: asking for one class twice under hash H parses rawConfig once, stores (H, obj) and
     * returns obj the second time; after the config changes to hash K, the stale H entry is
     * ignored and the class is parsed again.
     */
    public <T> T getConfigModel(Class<T> classType) {

        if (configHash == null) {
            return GsonUtils.fromJsonSafe("{}",classType);
        } else {
            if (classCache.get(classType) != null) {
                if (classCache.get(classType).first.equals(configHash)) {
                    return (T) classCache.get(classType).second;
                }
            }
        }
        Object sscanExt;
        try {
             sscanExt = GsonUtils.fromJson(TextUtils.isEmpty(rawConfig) ? "{}" : rawConfig, classType);
        } catch (Exception e) {
            sscanExt =  GsonUtils.fromJsonSafe("{}",classType);
            MineBexLogger.getLogger("ConfigInfo").log(e.getMessage());
        }
        classCache.put(classType, new Pair<>(configHash, sscanExt)
        );
        return (T) sscanExt;
    }

    private void loadConfigMap(String istr) {
        if (TextUtils.isEmpty(istr)) {
            return;
        }
        try {
            configMap = toConfigMap(istr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty or non-JSON text; only a JSON object is accepted at the top level.
     */
    private Map<String, String> toConfigMap(String cstr) {
        if (TextUtils.isEmpty(cstr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(cstr);
            return jsonToMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Nested values become their JSON text through optString. Example: {"a":{"x":1},"b":""} gives
     * a map holding only "a" mapped to {"x":1}, since the empty "b" is skipped.
     */
    private Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value)) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * The stored text for the key is parsed with Gson into clsType; a key that is absent or empty
     * yields defaultVlaue without parsing.
     */
    public <T> T getConfigValueOrDefault(String key, Class<T> clsType, T defaultVlaue) {
        if (TextUtils.isEmpty(configMap.get(key))) {
            return defaultVlaue;
        }
        return GsonUtils.fromJsonSafe(configMap.get(key), clsType);
    }

    /**
     * Takes a Type rather than a Class, so generic targets such as a list type can be parsed; an
     * absent or empty key gives null.
     */
    public <T> T getConfigValue(String key, Type typeClz) {
        if (TextUtils.isEmpty(configMap.get(key))) {
            return null;
        }
        return GsonUtils.fromJsonType(configMap.get(key), typeClz);
    }


    /**
     * 缓存配置信息
     */
    public static void saveConfig(String config) {
        //把config数据设置到内部缓存里面去
        HBConfigManager.initInstance(config);
        // The string is stored even when initInstance kept the old instance because the hash
        // matched.
        PrefsUtils.putSecureString(AppGlobals.getApplication(), CONFIG_PREF_KEY, "minebex_pref_config_dynamic", config);
        // The event is raised only after both the in-memory instance and the stored copy hold the
        // new string.
        EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
    }

    /**
     * Passing null means an existing instance is always returned unchanged; only the first call
     * reads the stored string.
     */
    public static synchronized HBConfigManager getInstance() {
        return initInstance(null);
    }

    /**
     * Synchronized with getInstance, so creation and replacement cannot interleave. Example: a
     * string whose hash equals configHash keeps the current instance; a string with any other hash
     * builds a new one. An empty string never replaces an existing instance.
     */
    public static synchronized HBConfigManager initInstance(String config) {
        if (instance == null) {
            String initialConfig =  (config == null ? PrefsUtils.getSecureString(AppGlobals.getApplication(), CONFIG_PREF_KEY, "minebex_pref_config_dynamic") : config);
            instance = new HBConfigManager(initialConfig);
        } else {
            if (!TextUtils.isEmpty(config) && !TextUtils.equals(configHash ,CacheKeys.calcHash(config))) {
                instance = new HBConfigManager(config);
            }
        }
        return instance;
    }


    @Deprecated
    public String getListViewImgHeader() {
        if (hbConfig != null) {
            return hbConfig.mListViewImgHeader;
        }
        return null;
    }

    /**
     * app下载地址匹配规则
     */
    public String getAppDownloadUrl() {
        // The built-in pattern is used when there is no config or its value is empty.
        if (hbConfig != null && !TextUtils.isEmpty(hbConfig.mAppDL)) {
            return hbConfig.mAppDL;
        }
        return "((http|https)://(m|www)\\.(shop|store)\\.example\\/app\\/get(.*)" +
                "|(http|https)://(m|www|dl)\\.(shop|store|vendor)\\.example(.*)\\.apk$" +
                "|(http|https)://a\\.app\\.qq\\.com(.*)\\?pkgname=com.husor.beibei(.*))";
    }

    /**
     * 获取热更新配置
     */
    public String getHotfixConfig() {
        // Gives an empty string, not null, when no hotfix config is present.
        if (hbConfig != null && !TextUtils.isEmpty(hbConfig.mHotfixConfig)) {
            return hbConfig.mHotfixConfig;
        }
        return "";
    }


    public ThemeModel getTheme() {
        if (hbConfig != null && hbConfig.mTheme != null) {
            return hbConfig.mTheme;
        }
        return null;
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    /**
     * 可以使用的支付类型渠道
     *
     * @return 支付渠道列表
     */
    private List<String> getPaymentChannels() {
        // A non-empty MinebexConfig.urlWhitelist takes precedence; otherwise a new list is built on
        // every call, so callers may change it freely.
        if (MinebexConfig.urlWhitelist != null && !MinebexConfig.urlWhitelist.isEmpty()) {
            return MinebexConfig.urlWhitelist;
        }
        List<String> paymentChannels = new ArrayList<>();
        paymentChannels.add("alipay");
        paymentChannels.add("weixin");
        paymentChannels.add("tenpay");
        paymentChannels.add("tenpay_bank");
        paymentChannels.add("alipay_wap");
        paymentChannels.add("alipay_web_bank");
        paymentChannels.add("weixin_daifu");
        return paymentChannels;
    }

    public long getConfigTime() {
        if (hbConfig == null) {
            return 0;
        }
        return hbConfig.mTime;
    }

    public int getHttpDnsType() {
        // The debug override wins over everything: enabled gives 1, disabled gives 0.
        if (LogUtils.crashReportEnabled) {
            return LogUtils.networkLogEnabled ? 1 : 0;
        } else {
            if (hbConfig == null) {
                return 0;
            }
            int networkType = NetUtils.getNetworkType(AppGlobals.getApplication());
            // Network types 3 and 5 force 0 whatever the config says.
            return (networkType == 3 || networkType == 5) ? 0 : hbConfig.mHttpDnsType;
        }
    }

    public List<DynamicDsapi> getDynamicDsapis() {
        if (hbConfig != null) {
            return hbConfig.mDynamicDsapi;
        }
        return null;
    }

    public List<AbTest> getAbTests() {
        if (hbConfig != null) {
            return hbConfig.ab_tests;
        }
        return null;
    }

    public List<AbTest> getBusinessAbTests() {
        if (hbConfig != null) {
            return hbConfig.business_ab_tests;
        }
        return null;
    }

    public String getHybridUrl() {
        if (hbConfig != null && !TextUtils.isEmpty(hbConfig.mHybirdUrl)) {
            return hbConfig.mHybirdUrl;
        }
        return "http://sapi.shop.example/hybrid/cache_json_v2_ios.html";
    }

    public boolean isUseWebP() {
        // webpUseLocalSetting can only turn true in debug builds, so outside debug the config
        // value always decides.
        if (!webpUseLocalSetting) {
            if (hbConfig != null) {
                return hbConfig.isUseWebP;
            } else {
                return false;
            }
        }
        return webpOpenDebug;
    }

    public Map<String, Object> getWebpConfig() {
        if (hbConfig != null && hbConfig.webpConfig != null) {
            return hbConfig.webpConfig;
        }
        return null;
    }

    public boolean isEnableMsgPack() {
        if (hbConfig == null) {
            return false;
        } else {
            LogUtils.debug("enableMsgPack", "enableMsgPack" + hbConfig.enableMsgPack);
            return hbConfig.enableMsgPack;
        }
    }

    public boolean isUseHttps() {
        if (hbConfig != null) {
            return hbConfig.isUseHttps;
        } else {
            return false;
        }
    }

    private String getTingyunDeviceRatio() {
        // The fixed ratio applies when there is no config or the configured ratio is null.
        return hbConfig != null && hbConfig.mTingyunDeviceRatio != null ? hbConfig.mTingyunDeviceRatio : "5/100";
    }

    public String getErrorReportUrl() {
        // The built-in address is used only when there is no config at all; a config lacking the
        // field yields null.
        return hbConfig != null ? hbConfig.mErrorReportUrl : "http://trace.shop.example/trace/e1";
    }

    public List<String> getAdBds() {
        if (hbConfig == null) {
            return null;
        } else {
            return hbConfig.mAdBds;
        }
    }

    public String getHybridCacheVersion() {
        if (hbConfig != null) {
            return hbConfig.mHybridCacheVersion;
        }
        return null;
    }

    private void registerCacheListener() {
        // Reacts only to CACHE_TIME_KEY changes (PreferenceUtils stores it under its prefixed key)
        // by invoking the cache-loading action; any exception from that call is caught and printed.
        // The preferences hold listeners weakly: this instance keeps it.
        cacheChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                if (key.endsWith(CACHE_TIME_KEY)) {
                    try {
                        LogUtils.info("ConfigManager", "Hybrid key change");
                        MineBexActionManager.invoke("beibeiaction://minebex/load_cache_service");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        PreferenceUtils.registerListener(AppGlobals.getApplication(), cacheChangeListener);
    }

    public boolean isFrameSkipCheckOn() {
        // Switches written as "hbConfig == null ||" are on without config, while those written as
        // "hbConfig != null &&" are off.
        return hbConfig == null || hbConfig.frameSkipCheckOn == 1;
    }

    public int getAdsMemoryCacheExpireTime() {
        if (hbConfig != null) {
            return hbConfig.adsMemoryCacheExpireTime;
        }
        // 600 is returned only without config; with config the parsed field is returned as is.
        return 600;
    }

    public boolean isHybridCacheEnable() {
        return hbConfig != null && hbConfig.mHybridCacheEnable == 1;
    }

    public int getHybridCacheRepeatInterval() {
        if (hbConfig != null) {
            return hbConfig.mHybridCacheRepeatInterval;
        }
        return 60;
    }

    /**
     * A null or empty type gives null; otherwise the first entry whose type matches is returned.
     */
    public ConfigPullInfo getConfigPullInfo(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if (hbConfig != null && hbConfig.mConfigPullTypes != null && hbConfig.mConfigPullTypes.size() > 0) {
            for (ConfigPullInfo configPullInfo : hbConfig.mConfigPullTypes) {
                if (type.equals(configPullInfo.type)) {
                    return configPullInfo;
                }
            }
        }
        return null;
    }

    public int getRtlogMaxCount() {
        return hbConfig != null ? hbConfig.mRtlogMaxCount : 0;
    }

    public long getRtlogMinInterval() {
        return hbConfig != null ? hbConfig.mRtlogMinInterval : 0;
    }

    public String getRtlogRetryInterval() {
        if (hbConfig != null) {
            return hbConfig.mRtlogRetryInterval;
        }
        return null;
    }

    public String getRtlogBlacklist() {
        if (hbConfig != null) {
            return hbConfig.mRtlogBlacklist;
        }
        return null;
    }

    public String getPageUrlRedirect() {
        if (hbConfig != null) {
            return hbConfig.mPageUrlRdirect;
        }
        return null;
    }

    public List<String> getRedirectEnableDomains() {
        if (hbConfig != null) {
            return hbConfig.mRedirectEnableDomains;
        }
        return null;
    }

    public int getNotModifySwitch() {
        if (hbConfig != null) {
            return hbConfig.mNotModifySwitchon;
        }
        // Without config this switch counts as on (1).
        return 1;
    }

    public boolean isUseMonitor() {
        return hbConfig == null || hbConfig.isUseMonitor == 1;
    }

    public boolean isDsapiAppendIdClose() {
        return hbConfig == null ? false : hbConfig.mIsDsapiAppendIdClose;
    }

    public boolean isAutoDataSwitchOn() {
        return hbConfig != null && hbConfig.autoDataSwitch == 1;
    }

    public boolean isLoadCacheDisabled() {
        // Inverted sense: true means caching is off, which holds without config or when the switch
        // is 0.
        return hbConfig == null || hbConfig.loadCacheSwitch == 0;
    }

    public boolean isOpenMarsXlog() {
        return hbConfig == null || hbConfig.openMarsXlog == 1;
    }

    public boolean isOpenXlogServerReport() {
        return hbConfig == null || hbConfig.openXlogServerReport == 1;
    }

    public boolean isUpyunUploadHttpEnable() {
        // Defaults to true when no config is loaded.
        return hbConfig != null ? hbConfig.isUpyunUploadHttpEnable : true;
    }

    public boolean isOpenXlogTrackReport() {
        return hbConfig == null || hbConfig.openXlogTrackReport == 1;
    }

    public HashMap<String, Integer> getNezheEventMigration() {
        if (hbConfig != null && hbConfig.nezheEventMigration != null) {
            return hbConfig.nezheEventMigration;
        }
        // A new empty map is returned on every call without the field, so callers need no null
        // check.
        return new HashMap<>();
    }

    /**
     * config 拉取数据作为 search-api 是否开启域名容灾开关
     *
     * @return true:开启容灾（默认值） false:关闭容灾
     */
    public boolean isOpenHostSwitch() {
        return hbConfig == null || hbConfig.openHostSwitch == 1;
    }

    /**
     * 获取上传图片的渠道，默认是cos，其他支持的渠道：oss，uss
     *
     * @param bucket 上传使用的bucket名
     * @return cos、uss、oss 或配置的默认渠道
     */
    public String getImgUploadChannel(String bucket) {
        // Lists are checked in the order cos, uss, oss, so a bucket in several lists gets the
        // first match. Example: a bucket in both the uss and oss lists gives "uss". With config
        // but no match, the configured default is returned even if it is null.
        if (hbConfig != null && hbConfig.mImgUploadConfig != null) {
            String defaultChannel = hbConfig.mImgUploadConfig.mDefault;
            if (containsBucket(hbConfig.mImgUploadConfig.mCosList, bucket)) {
                return "cos";
            }
            if (containsBucket(hbConfig.mImgUploadConfig.mUssList, bucket)) {
                return "uss";
            }
            if (containsBucket(hbConfig.mImgUploadConfig.mOssList, bucket)) {
                return "oss";
            }
            return defaultChannel;
        } else {
            return "cos";
        }
    }

    /**
     * A null or empty list never contains the bucket.
     */
    private boolean containsBucket(List<String> bucketList, String bucket) {
        if (bucketList != null && !bucketList.isEmpty()) {
            return bucketList.contains(bucket);
        }
        return false;
    }


    public HashMap<String, Float> getPerTargets() {
        if (hbConfig != null && hbConfig.mPerTargets != null) {
            return hbConfig.mPerTargets;
        }
        // Same fallback as getNezheEventMigration: a fresh empty map when nothing is configured.
        return new HashMap<>();
    }

    public boolean isOpenTargetFrameSts() {
        return hbConfig == null || hbConfig.openTargetFrameSts == 1;
    }


    public boolean isOpenH5RequestInterceptor() {
        return hbConfig == null || hbConfig.openH5RequestInterceptor == 1;
    }

    public boolean isOpenMsgChannel() {
        return hbConfig != null && hbConfig.isOpenMsgChannel == 1;
    }

    public List<String> getMsgChannelMethodList() {
        if (hbConfig != null) {
            return hbConfig.msgChannelMethodList;
        }
        // The immutable empty list is used only without config; with config the field is returned
        // even when it is null.
        return Collections.emptyList();
    }

    public List<String> getHybridHostWhiteList() {
        // An empty configured list counts as absent, so HybridDefaults.hosts is used.
        if (hbConfig != null && hbConfig.mHybridHostWhiteList != null && hbConfig.mHybridHostWhiteList.size() > 0) {
            return hbConfig.mHybridHostWhiteList;
        }
        return HybridDefaults.hosts;
    }

    public int getSearchCharMaxLength() {
        if (hbConfig != null) {
            return hbConfig.searchCharMaxLength;
        }
        // 600 is returned only when no config is loaded.
        return 600;
    }
}
