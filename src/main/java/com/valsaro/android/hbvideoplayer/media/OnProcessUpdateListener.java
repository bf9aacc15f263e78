package com.valsaro.android.hbvideoplayer.media;

/**
 * 视频更新监听器
 */
public interface OnProcessUpdateListener {

    /**
     * 播放进度更新回调方法
     */
    void onProcessUpdate(int position, int duration);
}
