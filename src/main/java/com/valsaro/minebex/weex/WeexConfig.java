/*
 * Holds the remote configuration switches for Weex, which Gson fills from HBConfigManager using the
 * serialized keys. The field initializers serve as defaults for keys that are left out. The static
 * helpers fetch the current model and fall back to fixed answers when none is loaded: the app
 * slider and text components count as enabled, naked Weex URLs are not disabled, and the banner is
 * an empty string.
 */
package com.valsaro.minebex.weex;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.config.HBConfigManager;

public class WeexConfig {
    public WeexConfig() {
    }

    /**
     * Any nonzero value makes WXDialogActivity skip Weex and take its fallback path.
     */
    @SerializedName("weex_fallback_enabled_global")
    public int mDisableWeex = 0;
    @SerializedName("perf_apd_log_enable")
    public int mLogEnable = 1;
    @SerializedName("weex_js_bundle_banner")
    public String mWeexJsBundleBanner;
    @SerializedName("weex_cache_disabled")
    public int mDisableCache;
    @SerializedName("weex_snapshot_clean")
    public int mCleanSnapshot = 0;
    @SerializedName("weex_snapshot_delay")
    public int mPostDelay = 100;
    @SerializedName("weex_minebex_slider_enable")
    public int mUseAppSlider = 1;
    @SerializedName("weex_minebex_text_enable")
    public int mUseAppText = 1;
    @SerializedName("disable_weex_naked_url")
    public boolean mDisableWeexNakedUrl;

    /**
     * Only the exact value 1 enables the slider from config, and a missing config also enables it.
     * useAppText follows the same rule.
     */
    public static boolean useAppSlider() {
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        return config == null ||  config.mUseAppSlider == 1;

    }
    public static boolean useAppText() {
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        return config == null ||  config.mUseAppText == 1;
    }

    public static boolean disableWeexNakedUrl() {
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        if (config != null) {
            return config.mDisableWeexNakedUrl;
        }
        return false;
    }

    public static String getWeexJsBundleBanner() {
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        if (config != null) {
            return config.mWeexJsBundleBanner;
        }
        return "";
    }

}
