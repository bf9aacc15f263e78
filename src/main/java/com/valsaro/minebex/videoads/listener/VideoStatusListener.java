/*
 * Callbacks a caller passes to VideoListenerRegistry.play. VideoAdsLauncher uses onStart, onError,
 * onPlayError and onFinish, and on each failure it calls an error method and then onFinish(false).
 */
package com.valsaro.minebex.videoads.listener;

public interface VideoStatusListener {

    /**
     * 视频首次开始回调
     */
    void onStart();

    /**
     * 错误回调：配置拉取或视频下载错误
     */
    void onError(String message);


    /**
     * 完成回调
     *
     * @param success 成功
     */
    void onFinish(boolean success);

    /**
     * 播放异常回调
     */
    void onPlayError(String message);

    /**
     * 下载异常回调
     */
    void onDownloadError(String message);

    /**
     * 跳过回调
     */
    void onSkip();

    /**
     * 视频暂停回调
     */
    void onPause();

    /**
     * 视频继续播放回调
     */
    void onResume();

    /**
     * 警告回调
     */
    void onWarning(String message);

}
