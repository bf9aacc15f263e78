/*
 * Holds process-wide defaults that LoadingDialog.onCreate reads for each dialog. Setters return
 * the same instance so they can be chained. A value of -1 in padding or background means unset, so
 * the dialog keeps its layout's own value. Changes reach only dialogs created afterwards, because
 * values are read once in onCreate.
 */
package com.valsaro.minebex.views;

/**
 * 全局控制LoadingDialog的属性
 */
public final class LoadingDialogConfig {
    private final static int defaultTextSize = 11;
    int verticalPadding = -1;
    int horizontalPadding = -1;
    boolean messageVisible = true;
    int backgroundRes = -1;
    /**
     * In dip; 11 unless setTextSize changes it.
     */
    int textSize = defaultTextSize;

    private LoadingDialogConfig() {

    }

    /**
     * Sets both axes at once, which meets the dialog's rule that padding is applied only when both
     * are set.
     */
    public LoadingDialogConfig setPadding(int padding) {
        verticalPadding = padding;
        horizontalPadding = padding;
        return this;
    }

    public LoadingDialogConfig setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

    public LoadingDialogConfig setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public LoadingDialogConfig setMessageVisible(boolean messageVisible) {
        this.messageVisible = messageVisible;
        return this;
    }

    public LoadingDialogConfig setTextSize(int textSizeInDip) {
        this.textSize = textSizeInDip;
        return this;
    }

    public LoadingDialogConfig setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    /**
     * @return 单例
     */
    public static LoadingDialogConfig getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily
        // and only once.
        return DialogConfigHolder.INSTANCE;
    }

    /**
     * 单例
     */
    private static class DialogConfigHolder { static final LoadingDialogConfig INSTANCE = new LoadingDialogConfig(); }
}
