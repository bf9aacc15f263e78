package com.valsaro.android.hbvideoplayer.media;

/**
 * 视频缓冲状态通知
 */
public interface OnBufferingStatusListener {

    /**
     * 缓冲开始回调
     */
    void onBufferingStarted();

    /**
     * 缓冲结束回调
     */
    void onBufferingEnded();
}
