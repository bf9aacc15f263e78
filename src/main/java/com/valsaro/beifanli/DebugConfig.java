/*
 * Holds debug switches in a lazily created singleton. init loads each switch from PreferenceUtils.getBooleanOrDefault, passing
 * false as the default. Every setter updates the in-memory field and then passes the same key and
 * value to PreferenceUtils.putBoolean. Getters return only the cached field, so values read before init are the field
 * defaults.
 */
package com.valsaro.beifanli;

import android.content.Context;

import com.valsaro.minebex.utils.PreferenceUtils;

/**
 * 调试开关配置
 */
public class DebugConfig {

    private Context mContext;
    private boolean apolloAnalyse;
    private boolean webHttp;
    private boolean qrScan;
    private boolean forceHttp;
    private boolean closeAutoHttps;
    private boolean previewPrivacy;
    private boolean developView;

    /** 单例 */
    private static class Holder {
        private static final DebugConfig INSTANCE = new DebugConfig();
    }

    public static DebugConfig getInstance() {
        return Holder.INSTANCE;
    }

    private DebugConfig() {
    }

    public void init(Context context) {
        // mContext is kept for the setters; a setter called before init passes a null context to
        // PreferenceUtils.putBoolean.
        mContext = context;
        apolloAnalyse = PreferenceUtils.getBooleanOrDefault(context, "KEY_APOLLO_ANALYSE", false);
        webHttp = PreferenceUtils.getBooleanOrDefault(mContext, "KEY_WEB_HTTP", false);
        qrScan = PreferenceUtils.getBooleanOrDefault(mContext, "KEY_QR_SCAN", false);
        forceHttp = PreferenceUtils.getBooleanOrDefault(mContext, "KEY_FORCE_HTTP", false);
        closeAutoHttps = PreferenceUtils.getBooleanOrDefault(mContext, "KEY_CLOSE_AUTO_HTTPS", false);
        previewPrivacy = PreferenceUtils.getBooleanOrDefault(mContext, "KEY_PREVIEW_PRIVACY", false);
        developView = PreferenceUtils.getBooleanOrDefault(mContext, "KEY_DEVELOP_VIEW", false);
    }

    public boolean getApolloAnalyse() {
        return apolloAnalyse;
    }

    /**
     * Every setter follows this order: field first, then PreferenceUtils.putBoolean with the matching key constant.
     * Getters therefore reflect a change immediately, whatever PreferenceUtils.putBoolean does.
     */
    public void setApolloAnalyse(boolean apolloAnalyseEnabled) {
        this.apolloAnalyse = apolloAnalyseEnabled;
        PreferenceUtils.putBoolean(mContext, "KEY_APOLLO_ANALYSE", apolloAnalyseEnabled);
    }

    public boolean getWebHttp() {
        return webHttp;
    }

    public void setWebHttp(boolean webHttpEnabled) {
        this.webHttp = webHttpEnabled;
        PreferenceUtils.putBoolean(mContext, "KEY_WEB_HTTP", webHttpEnabled);
    }

    public boolean getQrScan() {
        return qrScan;
    }

    public void setQrScan(boolean QRScanEnabled) {
        this.qrScan = QRScanEnabled;
        PreferenceUtils.putBoolean(mContext, "KEY_QR_SCAN", QRScanEnabled);
    }

    public boolean getForceHttp() {
        return forceHttp;
    }

    public void setForceHttp(boolean forceHttpEnabled) {
        this.forceHttp = forceHttpEnabled;
        PreferenceUtils.putBoolean(mContext, "KEY_FORCE_HTTP", forceHttpEnabled);
    }

    public boolean getCloseAutoHttps() {
        return closeAutoHttps;
    }

    public void setCloseAutoHttps(boolean closeAutoHttps) {
        this.closeAutoHttps = closeAutoHttps;
        PreferenceUtils.putBoolean(mContext, "KEY_CLOSE_AUTO_HTTPS", closeAutoHttps);
    }

    public boolean getPreviewPrivacy() {
        return previewPrivacy;
    }

    public void setPreviewPrivacy(boolean previewPrivacy) {
        this.previewPrivacy = previewPrivacy;
        PreferenceUtils.putBoolean(mContext, "KEY_PREVIEW_PRIVACY", previewPrivacy);
    }

    public boolean getDevelopView() {
        return developView;
    }

    public void setDevelopView(boolean developViewEnabled) {
        this.developView = developViewEnabled;
        PreferenceUtils.putBoolean(mContext, "KEY_DEVELOP_VIEW", developViewEnabled);
    }

}
