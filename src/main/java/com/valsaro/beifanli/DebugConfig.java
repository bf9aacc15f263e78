/*
 * Holds debug switches in a lazily created singleton. init loads each switch from aq.b, passing
 * false as the default. Every setter updates the in-memory field and then passes the same key and
 * value to aq.a. Getters return only the cached field, so values read before init are the field
 * defaults.
 */
package com.valsaro.beifanli;

import android.content.Context;

import com.valsaro.minebex.utils.aq;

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
        // aq.a.
        mContext = context;
        apolloAnalyse = aq.b(context, "KEY_APOLLO_ANALYSE", false);
        webHttp = aq.b(mContext, "KEY_WEB_HTTP", false);
        qrScan = aq.b(mContext, "KEY_QR_SCAN", false);
        forceHttp = aq.b(mContext, "KEY_FORCE_HTTP", false);
        previewPrivacy = aq.b(mContext, "KEY_PREVIEW_PRIVACY", false);
        developView = aq.b(mContext, "KEY_DEVELOP_VIEW", false);
    }

    public boolean getApolloAnalyse() {
        return apolloAnalyse;
    }

    /**
     * Every setter follows this order: field first, then aq.a with the matching key constant.
     * Getters therefore reflect a change immediately, whatever aq.a does.
     */
    public void setApolloAnalyse(boolean apolloAnalyseEnabled) {
        this.apolloAnalyse = apolloAnalyseEnabled;
        aq.a(mContext, "KEY_APOLLO_ANALYSE", apolloAnalyseEnabled);
    }

    public boolean getWebHttp() {
        return webHttp;
    }

    public void setWebHttp(boolean webHttpEnabled) {
        this.webHttp = webHttpEnabled;
        aq.a(mContext, "KEY_WEB_HTTP", webHttpEnabled);
    }

    public boolean getQrScan() {
        return qrScan;
    }

    public void setQrScan(boolean QRScanEnabled) {
        this.qrScan = QRScanEnabled;
        aq.a(mContext, "KEY_QR_SCAN", QRScanEnabled);
    }

    public boolean getForceHttp() {
        return forceHttp;
    }

    public void setForceHttp(boolean forceHttpEnabled) {
        this.forceHttp = forceHttpEnabled;
        aq.a(mContext, "KEY_FORCE_HTTP", forceHttpEnabled);
    }

    public boolean getCloseAutoHttps() {
        return closeAutoHttps;
    }

    public void setCloseAutoHttps(boolean closeAutoHttps) {
        this.closeAutoHttps = closeAutoHttps;
        aq.a(mContext, "KEY_CLOSE_AUTO_HTTPS", closeAutoHttps);
    }

    public boolean getPreviewPrivacy() {
        return previewPrivacy;
    }

    public void setPreviewPrivacy(boolean previewPrivacy) {
        this.previewPrivacy = previewPrivacy;
        aq.a(mContext, "KEY_PREVIEW_PRIVACY", previewPrivacy);
    }

    public boolean getDevelopView() {
        return developView;
    }

    public void setDevelopView(boolean developViewEnabled) {
        this.developView = developViewEnabled;
        aq.a(mContext, "KEY_DEVELOP_VIEW", developViewEnabled);
    }

}
