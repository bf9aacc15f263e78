/*
 * Gives typed access to the app configuration held by HBConfigManager. The generic getConfig calls
 * go straight to the HBConfigManager singleton. The named getters read a MinebexConfig that is
 * parsed once per store and cached in minebexConfig. Only getInstanceWithConfig refreshes that
 * cache, and every getter handles a missing config by returning false, 0, null or a built-in
 * default.
 */
package com.valsaro.beifanli.base.config;

import android.text.TextUtils;

import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.config.ThemeModel;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.net.AbTest;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.beifanli.DebugConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ConfigManager {
    private static ConfigManager instance;

    private ConfigManager () {
        boolean enabled = LogUtils.enabled;
    }

    private MinebexConfig minebexConfig;
    /**
     * The store that the cached minebexConfig was parsed from, compared by identity to tell when
     * the store has changed.
     */
    private HBConfigManager configStore;

    public <T> T getConfig(Class<T> clz) {
        // These overloads ignore configStore and always ask the HBConfigManager singleton directly.
        return HBConfigManager.getInstance().getConfigModel(clz);
    }

    public <T> T getConfig(String key, Class<T> clazz, T defValue) {
        return HBConfigManager.getInstance().getConfigValueOrDefault(key, clazz, defValue);
    }

    public <T> T getConfig(String key, Type type) {
        return HBConfigManager.getInstance().getConfigValue(key, type);
    }

    public static void initConfig(String config) {
        // Only stores the string; the cached MinebexConfig changes only when a later getInstance
        // call sees a different store object.
        HBConfigManager.saveConfig(config);
    }

    public synchronized static ConfigManager getInstance() {
        return getInstanceWithConfig(null);
    }

    public synchronized static ConfigManager getInstanceWithConfig(String configStr) {
        // Runs on every access, even with a null string, so the next getInstance picks up a store
        // that was replaced inside HBConfigManager.
        final HBConfigManager store = HBConfigManager.initInstance(configStr);
        if (instance == null) {
            instance = new ConfigManager();
        }

        // Reparsing only when the store has changed stops repeated getInstance calls from
        // rebuilding the model.
        if (instance.configStore != store) {
            instance.minebexConfig = store.getConfigModel(MinebexConfig.class);
            instance.configStore = store;
        }

        return instance;
    }

    @Deprecated
    public String getListViewImgHeader() {
        if (minebexConfig != null) {
            return minebexConfig.mListViewImgHeader;
        }
        return null;
    }

    protected boolean isInAbTest(List<AbTest> busniessAbTestList) {
        // User info must exist whenever the list holds a matching entry with two modes, because
        // its uid is then read without a check.
        MinebexUserInfo minebexUserInfo = AccountManager.getUserInfo();
        if (null != busniessAbTestList) {
            for (AbTest model : busniessAbTestList) {
                if ("marshow_index_tab".equals(model.business)) {
                    if (null != model.modes && model.modes.length == 2) {
                        int left = model.modes[0];
                        int right = model.modes[1];
                        // Example: uid 1234 with ab_test_mode 0 uses modulus 100, which gives
                        // index 34. Modes {10, 50} match, since 10 < 34 < 50, but an index of 10
                        // or 50 would not, because both bounds are exclusive.
                        int index = minebexUserInfo.mUId % (model.ab_test_mode == 0 ? 100 : model.ab_test_mode);
                        if (index > left && index < right) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when the list is null, no entry has a matching business, or no index falls in
        // range.
        return false;
    }

    public ThemeModel getTheme() {
        if (minebexConfig == null || minebexConfig.mTheme == null) {
            return null;
        }
        return minebexConfig.mTheme;
    }

    public long getServerTime() {
        if (minebexConfig == null) {
            return 0;
        }
        return minebexConfig.mTime;
    }

    public boolean isAliYunDnsPodEnabled() {
        return minebexConfig != null && minebexConfig.openAliYunDnsPod == 1;
    }

    public HashMap<String, Integer> getMinebexPushSwitch() {
        if (minebexConfig != null && minebexConfig.minebexPushSwitch != null) {
            return minebexConfig.minebexPushSwitch;
        }
        // A new empty map is built on each call, so anything written to it is not kept.
        return new HashMap<>();
    }

    public boolean isHttpDnsCachePollingEnabled() {
        return minebexConfig != null && minebexConfig.newHttpDnsCachePollingMechanismOptEnable == 1;
    }

    public boolean isAppSleepMechanismEnabled() {
        return minebexConfig != null && minebexConfig.appSleepMechanismOptEnable == 1;
    }

    public String getApiUrl() {
        // Used when the config is absent or its api_url is empty.
        String url = "https://api.shop.example/gateway/route.html";
        if (minebexConfig != null && !TextUtils.isEmpty(minebexConfig.mApiUrl)) {
            url = minebexConfig.mApiUrl;
        }
        if (!DebugConfig.getInstance().getForceHttp()) {
            return url;
        } else {
            return url.startsWith("https://") ? url.replaceFirst("https://", "http://") : url;
        }
    }

    public int getUpdateType(){
        if(minebexConfig != null){
            return minebexConfig.mUpdateType;
        }
        return 0;
    }

    public boolean isShowProductVipItem() {
        return minebexConfig != null && minebexConfig.mShowProductVipItem;
    }

    public boolean isShowShareMoneyText() {
        return minebexConfig != null && minebexConfig.mShowShareMoneyText;
    }

    public LoginBenefitInfo getLoginBenefitInfo() {
        if (minebexConfig != null) {
            return minebexConfig.mLoginBenefitInfo;
        }
        return null;
    }

    public String getCustomerServiceUrl() {
        // A null or empty customer_service value falls back to the built-in help URL.
        return (minebexConfig != null && !TextUtils.isEmpty(minebexConfig.mCustomerServer))
                ? minebexConfig.mCustomerServer
                : "https://m.mall.example/help/service_gateway.html";
    }

    public String getLive800CachedReg() {
        return (minebexConfig != null && !TextUtils.isEmpty(minebexConfig.mLive800CachedReg))
                ? minebexConfig.mLive800CachedReg
                : ".*(live800|/live800/chatClient/chatbox\\.jsp\\?|/live/chatClient/|/help/kfzx|/help/myService|/help/order-consult|chat\\.mall\\.example/live|api\\.mall\\.example).*";
    }

    public boolean isUseHttps() {
        if (minebexConfig != null) {
            return minebexConfig.isUseHttps;
        }
        return false;
    }

    public String[] getPopupQueryWhiteList() {
        // The fallback array is built new on each call and matches MinebexConfig's initial value.
        return minebexConfig != null ? minebexConfig.mPopupQueryWhiteList : new String[] {"bfl/mart/home"};
    }

    public boolean isQueryPopupWhenSearchCanceled() {
        // Both of these switches are on only when the value is exactly 1.
        return minebexConfig != null && minebexConfig.mQueryPopupWhenSearchCanceled == 1;
    }

    public boolean isEnableHotStartFetchJump() {
        return minebexConfig != null && minebexConfig.mEnableHotStartFetchJump == 1;
    }
}
