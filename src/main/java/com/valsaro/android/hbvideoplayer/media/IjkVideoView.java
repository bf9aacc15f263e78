/*
 * Plays one video path through an IjkMediaPlayer that each open builds afresh, tracking two
 * fields. currentState is moved by the player's callbacks and by start, pause, release and
 * stopPlayback; targetState holds what the caller last asked for. Calls made before preparation
 * finishes are stored as the target state or a pending seek, and the prepared callback carries
 * them out. Private wrapper listeners receive every player event, update state, the controller and
 * the play-state listeners, then pass the event on to the listeners the caller registered.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放View：持有一个 IMediaPlayer，按目标状态驱动它，并把状态交给 MediaController。
 * Like Android's VideoView it keeps a current and a target state: start before the player is
 * prepared only sets the target, and onPrepared then starts playing. release(true) drops the player;
 * toggleRender recreates the render surface, which opens the video again.
 */
public class IjkVideoView extends FrameLayout implements MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * isInPlaybackState treats only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as states in
     * which the player may be driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String path;
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /** Position asked for before the player was prepared, applied once it is. */
    private long seekWhenPrepared;
    /**
     * Last percent reported by buffering updates; reset to 0 on each open.
     */
    private int bufferPercentage;
    private int ratio;
    /** Whether the player may open its decoder off the main thread. */
    private boolean async;

    private BaseMediaController mediaController;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private OnBufferingStatusListener onBufferingStatusListener;
    /**
     * Notified in the order added; the same listener added twice is called twice.
     */
    private final List<OnPlayStateChangedListener> playStateListeners = new ArrayList<>();

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoPath(String path) {
        this.path = path;
        // Clears any pending seek so a position asked for on the previous video is not applied to
        // the new one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setMediaController(BaseMediaController controller) {
        // The outgoing controller is hidden; the new one is enabled only if the player can already
        // be driven, and otherwise onPrepared enables it later.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
        onBufferingStatusListener = listener;
    }

    /**
     * Recreates the render surface; a new surface opens the video again from its start.
     */
    public void toggleRender() {
        openVideo();
    }

    private void openVideo() {
        // With no path nothing happens, and the current player, if any, stays as it is.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // release(false) drops the old player but keeps targetState, so a start() asked for
        // earlier still plays once this player is prepared.
        release(false);
        bufferPercentage = 0;
        IMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer = player;
        try {
            player.setDataSource(path);
            player.prepareAsync();
            // Preparation runs asynchronously; the state becomes PREPARED only in
            // preparedListener.
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open content: " + path, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Reported through the same wrapper as player errors, so the caller's error listener
            // and the play-state listeners hear about it; mediaPlayer still holds this failed
            // player.
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set before the caller's callback runs, so isInPlaybackState is already true inside
            // that callback.
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            // A pending seek is applied before start so playback begins at that position; a
            // pending 0 means there is none.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            } else if (mediaController != null && !isPlaying()) {
                mediaController.show(0);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // The target also moves to completed, so a later prepare does not start on its own
            // until start() is called again.
            targetState = STATE_PLAYBACK_COMPLETED;
            notifyPlayState(OnPlayStateChangedListener.STATE_IDLE);
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyPlayState(OnPlayStateChangedListener.STATE_IDLE);
            if (mediaController != null) {
                mediaController.hide();
            }
            // True only when the caller's listener exists and reports the error as handled.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (onBufferingStatusListener != null) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    onBufferingStatusListener.onBufferingStarted();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    onBufferingStatusListener.onBufferingEnded();
                }
            }
            // Every info event is reported as handled; only buffering start and end reach the
            // buffering listener.
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    /**
     * @param clearTargetState true also forgets that playing was asked for
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // Unlike stopPlayback, release notifies no play-state listener; with no player it
            // changes nothing, not even targetState.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            notifyPlayState(OnPlayStateChangedListener.STATE_IDLE);
        }
    }

    public boolean isCompleted() {
        return currentState == STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public void start() {
        // Called before preparation finishes, this changes only targetState. For example,
        // setVideoPath(p) then start() leaves currentState at PREPARING, and onPrepared then sees
        // PLAYING as the target and calls start again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            notifyPlayState(OnPlayStateChangedListener.STATE_PLAYING);
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a player that is actually playing is paused, but the target becomes PAUSED in every
        // case, which stops onPrepared from starting playback on its own.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            notifyPlayState(OnPlayStateChangedListener.STATE_IDLE);
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 signals an unknown duration while no player is prepared; in the same case the
        // position reads 0.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        // Example: seekTo(5000) while preparing stores 5000; onPrepared then calls seekTo(5000)
        // again, which now seeks and clears the pending value.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(pos);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void setRatio(int ratio) {
        // Stored for getCustomRatio and followed by a new layout pass.
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    public int getCustomRatio() {
        return ratio;
    }

    @Override
    public void addOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        playStateListeners.add(listener);
    }

    private void notifyPlayState(int state) {
        for (OnPlayStateChangedListener listener : playStateListeners) {
            listener.onPlayStateChanged(state);
        }
    }
}
