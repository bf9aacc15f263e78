/*
 * Hosts an IJK-backed video view and its custom media controller inside one inflated layout,
 * configured entirely from a Bundle passed to onCreateView. onCreateView must run first, because
 * it looks up both child views and assigns the fields that every other method uses. Player
 * callbacks for prepare, completion, error and buffering are routed to the controller's buffering
 * indicator and to an optional OnVideoPlayStateListener. The Activity lifecycle is mirrored by
 * onResume, onPause and onDestroy, which start, pause and release the player. onPause saves the
 * resume point in seekPosition, and the prepare callback seeks to it.
 */
package com.valsaro.android.hbvideoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valsaro.android.hbvideoplayer.R;
import com.valsaro.android.hbvideoplayer.utils.OrientationUtils;
import com.valsaro.android.hbvideoplayer.media.CustomMediaControllerView;
import com.valsaro.android.hbvideoplayer.media.IjkVideoView;
import com.valsaro.android.hbvideoplayer.media.OnBufferingStatusListener;
import com.valsaro.android.hbvideoplayer.media.OnButtonClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerView extends FrameLayout {

    /**
     * Argument keys read by onCreateView. Path, title and type text come back as null when absent;
     * the others fall back to the defaults given there.
     */
    public static final String KEY_PATH = "path";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_POSITION = "position";
    public static final String KEY_AUTO_PLAY = "auto_play";
    public static final String KEY_ASYNC = "async";
    public static final String KEY_TYPE_TEXT = "type_text";
    public static final String KEY_RATIO = "ratio";

    /**
     * Resume point applied by the prepare callback when the type is nonzero. It is loaded from
     * KEY_POSITION, refreshed by onPause and reset to 0 by onDestroy.
     */
    private int seekPosition = 0;

    private IjkVideoView videoView;
    private CustomMediaControllerView mediaController;

    /**
     * Paths the error listener can switch to. The first path has already been taken from this
     * iterator in onCreateView.
     */
    private Iterator<String> pendingPaths = null;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_player_layout, this);
    }

    /**
     * Must be called once, after inflation, before any setter or lifecycle method; until then
     * mediaController and videoView are null.
     */
    public void onCreateView(Bundle arguments) {
        final int type = arguments.getInt(KEY_TYPE, 0);
        final String type_text = arguments.getString(KEY_TYPE_TEXT);
        this.seekPosition = arguments.getInt(KEY_POSITION, 0); //seek点
        final boolean autoPlay = arguments.getBoolean(KEY_AUTO_PLAY, true);
        final boolean isAsync = arguments.getBoolean(KEY_ASYNC, false);
        // The ratio goes only to the controller. The video view itself is given 0 below.
        final float ratio = arguments.getFloat(KEY_RATIO, 0.5625f);

        String path = "";

        // The list holds at most the single KEY_PATH value. After next() takes it, the iterator is
        // empty, so the error listener has nothing left to switch to. A missing path leaves path
        // as the empty string.
        List<String> videos = new ArrayList<>();
        String current = arguments.getString(KEY_PATH);
        if (null != current) {
            videos.add(current);
        }

        pendingPaths = videos.iterator();
        if (pendingPaths.hasNext())
            path = pendingPaths.next();

        this.mediaController = (CustomMediaControllerView) findViewById(R.id.media_controller_view);
        this.mediaController.setTitle(arguments.getString(KEY_TITLE));
        this.mediaController.setType(type);
        this.mediaController.setTypeText(type_text);
        this.mediaController.setVideoRatio(ratio);

        this.videoView = (IjkVideoView) findViewById(R.id.video_view);
        // The controller is attached before the path is set and before inflate(), so it is in
        // place when loading starts.
        this.videoView.setMediaController(mediaController);
        this.videoView.setRatio(0);
        this.videoView.setAsync(isAsync);
        this.videoView.setVideoPath(path);

        this.videoView.requestFocus();

        this.mediaController.inflate();

        // The callbacks read playStateListener when they fire, so a listener registered after
        // onCreateView still receives them.
        this.videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (playStateListener != null) {
                    playStateListener.onVideoPrepared();
                }

                mediaController.showBufferingPb(false);

                // Type 0 never seeks and always plays from the start. For other types, playback
                // resumes at seekPosition, for example the value saved by onPause.
                if (type != 0) {
                    videoView.seekTo(seekPosition);
                }
            }
        });

        this.videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (playStateListener != null) {
                    playStateListener.onVideoCompletion();
                }
            }
        });
        this.videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (playStateListener != null) {
                    playStateListener.onVideoError(what, extra);
                }

                // Returns true after switching to the next pending path. Returns false when no
                // path remains.
                if (pendingPaths != null && pendingPaths.hasNext()) {
                    videoView.setVideoPath(pendingPaths.next());
                    return true;
                }
                return false;
            }
        });
        this.videoView.setOnBufferingStatusListener(new OnBufferingStatusListener() {
            @Override
            public void onBufferingStarted() {
                mediaController.showBufferingPb(true);
            }

            @Override
            public void onBufferingEnded() {
                mediaController.showBufferingPb(false);
            }
        });
        // Type 0 starts even when KEY_AUTO_PLAY is false. Other types start only if auto play is
        // set.
        if (type == 0 || autoPlay)
            videoView.start();
    }

    public void setCustomViewListener(CustomMediaControllerView.OnCustomViewListener customViewListener) {
        mediaController.setOnCustomViewListener(customViewListener);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mediaController.setOnButtonClickListener(listener);
    }

    public void setPlayPauseButtonDrawables(int[] playPauseButtonDrawables) {
        mediaController.setPlayPauseButtonDrawables(playPauseButtonDrawables);
    }

    public void onResume(Activity activity) {
        this.videoView.start();

        // The controller fits system windows only in portrait, so in landscape it can draw under
        // the system bars.
        mediaController.setFitsSystemWindows(OrientationUtils.getScreenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT);
    }

    public void onPause() {
        // A completed video stores 0, so the next prepare with a nonzero type begins from the
        // start rather than the end.
        this.videoView.pause();
        //暂停即记录播放位置
        this.seekPosition = this.videoView.isCompleted() ? 0 : this.videoView.getCurrentPosition();
    }

    public void onDestroy() {
        // Stops before releasing. seekPosition is cleared so a later onCreateView without
        // KEY_POSITION starts at 0.
        this.videoView.stopPlayback();
        this.videoView.release(true);
        this.seekPosition = 0;
    }

    /**
     * 播放是否已经结束
     */
    public boolean isCompleted() {
        return this.videoView.isCompleted();
    }

    /**
     * 设置是否允许调节
     */
    public void setAdjustEnable(boolean enable) {
        mediaController.setAdjustEnable(enable);
    }

    /**
     * 禁用进度条
     */
    public void dissableSeekBar() {
        mediaController.dissableSeekBar();
    }

    /**
     * 禁用标题栏
     */
    public void dissableTitleBar() {
        mediaController.dissableTitleBar();
    }

    /**
     * 禁用全部操作栏
     */
    public void dissableAllTab() {
        mediaController.dissableAllTab();
    }

    /**
     * 视频的时长
     */
    public int getDuration() {
        // Duration and position are read from the controller, not from videoView.
        return mediaController.getDuration();
    }

    /**
     * 视频当前播放到哪里
     */
    public int getCurrentPosition() {
        return mediaController.getCurrentPosition();
    }
    public void pauseVideo(){
        mediaController.videoPausePlay();
    }

    public void startVideo(){
        mediaController.videoStartPlay();
    }
    /**
     * 监听视频播放的状态
     */
    public interface OnVideoPlayStateListener {
        /**
         * 视频播放结束
         */
        void onVideoCompletion();

        /**
         * 视频出错
         */

        void onVideoError(int what, int extra);

        /**
         * 视频加载完成
         */

        void onVideoPrepared();
    }

    /**
     * Single optional listener. When it is null, the callbacks only drive the buffering indicator
     * and the error fallback.
     */
    private OnVideoPlayStateListener playStateListener;

    /**
     * Replaces any earlier listener; null detaches it.
     */
    public void setOnVideoPlayStateListener(OnVideoPlayStateListener listener) {
        playStateListener = listener;
    }
}
