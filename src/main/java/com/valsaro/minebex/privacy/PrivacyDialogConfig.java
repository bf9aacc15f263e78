/*
 * Mutable static settings for the privacy dialog: the layout resource to inflate and a display
 * limit that defaults to 20.
 */
package com.valsaro.minebex.privacy;

import com.valsaro.minebex.base.R;

/**
 * 隐私协议弹窗的配置
 *
 */
public final class PrivacyDialogConfig {
    public static int dialogLayout = R.layout.hbsdk_dialog_privacy_alert_layout;
    private static final int defaultTimeoutSeconds = 20;


    public static int displayLimit = defaultTimeoutSeconds;

    private PrivacyDialogConfig() {

    }
}
