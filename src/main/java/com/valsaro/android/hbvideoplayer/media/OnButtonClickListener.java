package com.valsaro.android.hbvideoplayer.media;

/**
 * 用于各个地方的按钮点击事件监听
 */
public interface OnButtonClickListener {

    /**
     * 点击左侧按钮或确定按钮
     */
    void onFirstButtonClick();

    /**
     * 点击右侧按钮
     */
    void onSecondButtonClick();
}
