package com.valsaro.zxing;

/**
 * The picture and text the QR scan screen shows under its frame; the app sets them at start.
 */
public final class ScanTipsConfig {
    private static int tipsImageRes;
    private static int tipsTextRes;

    private ScanTipsConfig() {
    }

    public static void setTips(int imageRes, int textRes) {
        tipsImageRes = imageRes;
        tipsTextRes = textRes;
    }

    public static int getTipsImageRes() {
        return tipsImageRes;
    }

    public static int getTipsTextRes() {
        return tipsTextRes;
    }
}
