package com.valsaro.android.hbvideoplayer.media;

/**
 * 播放控制器隐藏/显示监听
 */
public interface OnControllerStatusListener {

    /**
     * 播放控制器隐藏回调
     */
    void onControllerHidden();

    /**
     * 播放控制器显示回调
     */
    void onControllerShown();

}
