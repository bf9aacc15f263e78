/*
 * Player contract that the controller bar drives: it reads duration and position in milliseconds
 * and buffering in percent, and it calls start, pause, seek and ratio changes from its keys and
 * buttons. Implementations also report play-state changes to registered listeners.
 */
package com.valsaro.android.hbvideoplayer.media;

/**
 * 使用Player需实现此类。
 */
public interface MediaPlayerControl {
    /**
     * 暂停
     */
    void pause();

    /**
     * 视频时长ms
     *
     * @return 视频时长
     */
    int getDuration();

    /**
     * 当前播放进度ms
     *
     * @return 当前进度
     */
    int getCurrentPosition();

    /**
     * 跳转到指定时间播放ms
     *
     * @param pos 指定时间
     */
    void seekTo(long pos);

    /**
     * 视频是否正在播放
     *
     * @return 是否正在播放
     */
    boolean isPlaying();

    /**
     * 视频缓冲百分比（0～100，上层View会*10）
     *
     * @return 缓冲百分比
     */
    int getBufferPercentage();

    /**
     * 播放视频
     */
    void start();

    /**
     * @return 是否支持暂停
     */
    boolean canPause();

    /**
     * 是否支持后退功能
     */
    boolean canSeekBackward();

    /**
     * 是否支持快进功能
     */
    boolean canSeekForward();

    boolean isInPlaybackState();

    /**
     * MediaControllerBar passes only 0, 4 or 5 here and reads the current value back through
     * getCustomRatio.
     */
    void setRatio(int ratio);

    int getCustomRatio();

    /**
     * 添加播放状态改变监听
     */
    void addOnPlayStateChangedListener(OnPlayStateChangedListener listener);

    interface OnPlayStateChangedListener {
        int STATE_IDLE = 0;
        int STATE_PLAYING = 1;

        void onPlayStateChanged(int state);
    }

}
