/*
 * Wraps an IjkVideoView, its controller overlay, a first-frame image, a mute switch, a download
 * button and a non-Wi-Fi notice into one FrameLayout whose touches Weex gestures can observe.
 * Playback starts through startPlayback on the first play press or setPlayStatus, and later
 * presses resume; the shared flags prepared, firstPlay, pausedByUser and completed decide which
 * path runs and whether scrolling or lifecycle events may resume. Completion resets these flags,
 * so the next press restarts from the beginning. A headless fragment added on window attach
 * forwards Activity lifecycle to lifeListener, which registers a connectivity receiver, pauses and
 * resumes, and finally releases the player and receiver. Full-screen mode moves this view between
 * its original parent and the Activity's decor view.
 */
package com.valsaro.minebex.video;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valsaro.android.hbvideoplayer.media.MinebexMediaControllerView;
import com.valsaro.android.hbvideoplayer.media.IjkVideoView;
import com.valsaro.android.hbvideoplayer.media.OnBufferingStatusListener;
import com.valsaro.android.hbvideoplayer.media.OnButtonClickListener;
import com.valsaro.android.hbvideoplayer.media.OnControllerStatusListener;
import com.valsaro.android.hbvideoplayer.media.OnProcessUpdateListener;
import com.valsaro.android.hbvideoplayer.media.RotationView;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.netlibrary.download.DownloadManager;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.weex.R;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends FrameLayout implements NoLeakHandler.MessageHandler, WXGestureObservable {
    /**
     * Values reported to StatusListener through onStatusChange; setPlayStatus also accepts the
     * play and pause values as commands.
     */
    public static final String STATUS_PLAY = "play";
    public static final String STATUS_PAUSE = "pause";
    public static final String STATUS_FINISH = "finish";
    public static final String STATUS_ERROR = "error";

    private Context context;

    private static final String TAG = VideoView.class.getSimpleName();

    /**
     * Time in milliseconds the non-Wi-Fi notice stays visible before MSG_HIDE_TOAST hides it.
     */
    private static final int TOAST_HIDE_DELAY_MS = 5000;
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_HIDE_TOAST = 2;
    /**
     * Ratio restored when leaving full screen, in the same height-over-width form that
     * switchFullScreenStatus computes for full screen.
     */
    private static final float DEFAULT_VIDEO_RATIO = 0.5625F;

    private String videoUrl;
    private ImageView firstFrameView;
    private IjkVideoView ijkVideoView;
    private MinebexMediaControllerView controllerView;
    private RotationView bufferProgress;
    private ViewGroup parentView;
    private ViewGroup.LayoutParams defaultLayoutParams;
    private View videoContainer;
    private TextView toastView;
    private ImageView fullScreenButton;
    private ImageView soundSwitcher;
    private WXGesture gestureListener;

    private int screenWidth;

    /**
     * Position to seek to when resumeAfterError restarts playback; written by seekToPosition and
     * by onError when still zero, and set back to 0 by resetPlayback.
     */
    private long savedPosition = 0;
    /**
     * Stays 0 until onPrepared reads it from the player, so getProcess returns "0" and setProcess
     * seeks to 0 before then.
     */
    private long duration = 0;
    /**
     * Share of the music stream volume, from 0 to 1, captured when the user mutes and given back
     * to the player on unmute.
     */
    private float savedVolume;

    private StatusListener statusListener;
    private TogglePanelListener togglePanelListener;


    /**
     * Set on the first onPrepared and cleared on completion; it filters repeated prepare callbacks
     * and makes setPlayStatus and onResume choose resume over a fresh start.
     */
    private boolean prepared = false;

    /**
     * Set whenever startPlayback runs with a network, and not cleared anywhere in this class.
     */
    private boolean playClicked = false;
    private boolean playError = false;

    /**
     * While true, the controller's play button goes through startPlayback instead of resume;
     * resetPlayback sets it again after completion.
     */
    private boolean firstPlay = true;
    /**
     * Set by the controller's pause button; while true, onScroll neither pauses nor resumes.
     */
    private boolean pausedByUser = false;
    private boolean completed = false;//是否播放完毕，播放完毕点击按钮才重新开始播放
    /**
     * Not reassigned in this class; resume proceeds only while it is 0.
     */
    private int curVpIndex = 0;

    /**
     * Starts true on Wi-Fi (see initView) and is applied to the player once it is prepared.
     */
    private boolean soundOff = false;
    private boolean fullScreen = false;

    /**
     * Null until the first onPrepared, so the mute switch cannot unmute and getCurPosition returns
     * 0 before then.
     */
    private IMediaPlayer mediaPlayer;

    private NoLeakHandler handler;

    /**
     * Every constructor ends here, so initView runs exactly once per instance.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, configures the controller before attaching it to the player, registers
     * all player and button listeners, and only then adds the inflated tree as this view's child.
     */
    private void initView(Context context) {
        this.context = context;
        screenWidth = VideoUtils.getScreenWidth(context);
        handler = new NoLeakHandler(this);

        View view = View.inflate(context, R.layout.beidian_layout_video, null);
        bufferProgress = (RotationView) view.findViewById(R.id.media_controller_buffer_pb);
        firstFrameView = (ImageView) view.findViewById(R.id.first_frame_iv);
        controllerView = (MinebexMediaControllerView) view.findViewById(R.id.media_controller_view);
        fullScreenButton = (ImageView) view.findViewById(R.id.media_controller_full_screen);
        videoContainer = view.findViewById(R.id.fl_video);
        toastView = (TextView) view.findViewById(R.id.video_toast);

        controllerView.setFullScreenButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the call, and switchFullScreenStatus writes the same
                // value back when it completes.
                fullScreen = !fullScreen;
                switchFullScreenStatus(fullScreen);
            }
        });
        controllerView.setOnButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onFirstButtonClick() {
                // After completion resetPlayback sets firstPlay again, so the press restarts
                // through startPlayback, which also clears completed; resume alone would return
                // early while completed is true.
                if (firstPlay) {
                    firstPlay = false;
                    startPlayback();
                } else {
                    resume(true);
                }
                pausedByUser = false;
            }

            @Override
            public void onSecondButtonClick() {
                // Marking the pause as the user's keeps onScroll from restarting the video when it
                // scrolls back into view.
                pausedByUser = true;
                ijkVideoView.pause();
                onStatusChange(STATUS_PAUSE);
            }
        });

        controllerView.setControllerStatusListener(new OnControllerStatusListener() {
            @Override
            public void onControllerHidden() {
                if (togglePanelListener != null) {
                    togglePanelListener.onToggleStatus("hidden");
                }
            }

            @Override
            public void onControllerShown() {
                if (togglePanelListener != null) {
                    togglePanelListener.onToggleStatus("show");
                }
            }
        });
        controllerView.setType(1);
        controllerView.setTypeText(null);
        controllerView.setPlayPauseButtonDrawables(new int[]{R.drawable.ic_video_play, R.drawable.ic_video_pause});
        controllerView.setAdjustEnable(false);
        controllerView.setIsConsumeTouch(true);
        controllerView.setTitle("video");
        controllerView.setType(1);
        controllerView.setFitsSystemWindows(true);
        controllerView.inflate();

        ijkVideoView = (IjkVideoView) view.findViewById(R.id.video_view);
        ijkVideoView.setMediaController(controllerView);
        ijkVideoView.setRatio(0);
        ijkVideoView.setAsync(true);
        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.e(TAG, "onError: ");
                // Only this error code marks playError and captures the position; an already saved
                // nonzero position, for example from an earlier seek, is kept.
                if (what == -10000) {
                    playError = true;
                    if (savedPosition == 0) {
                        savedPosition = getCurPosition();
                    }
                }
                onStatusChange(STATUS_ERROR);
                // Returning true reports the error as handled to the player.
                return true;
            }
        });

        // On Wi-Fi the video starts muted; the actual mute is applied in onPrepared, once a player
        // exists.
        if (NetUtils.isWifiConnected(AppGlobals.getApplication())) {
            soundOff = true;
        }
        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Repeated prepare callbacks are ignored until onCompletion clears prepared, so
                // the mute, duration and player reference are taken once per playback.
                if (prepared) {
                    return;
                }
                playError = false;
                controllerView.showBufferingPb(false);
                mediaPlayer = mp;
                prepared = true;
                if (soundOff) {
                    mediaPlayer.setVolume(0, 0);
                    soundSwitcher.setImageResource(R.drawable.ic_pdt_video_sound_off);
                }
                // Duration is in milliseconds; getProcess and setProcess scale against it.
                duration = mediaPlayer.getDuration();
                Log.i(TAG, "总长度: " + mp.getDuration());
            }
        });
        ijkVideoView.setOnBufferingStatusListener(new OnBufferingStatusListener() {
            @Override
            public void onBufferingStarted() {
                controllerView.showBufferingPb(true);
            }

            @Override
            public void onBufferingEnded() {
                controllerView.showBufferingPb(false);
            }
        });
        ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // completed blocks resume and onScroll, and clearing prepared makes the next
                // prepare callback run again and setPlayStatus restart instead of resuming.
                completed = true;
                prepared = false;
                resetPlayback();
                onStatusChange(STATUS_FINISH);
            }
        });

        bufferProgress.setVisibility(View.GONE);

        //下载按钮
        view.findViewById(R.id.media_controller_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads need a connection; on Wi-Fi they start at once, otherwise only after
                // the user confirms the dialog.
                if (!NetUtils.isNetworkConnected(context)) {
                    ToastUtils.showShort("网络连接错误");
                    return;
                }
                if (NetUtils.isWifiConnected(context)) {
                    downloadVideo();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("温馨提示")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadVideo();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).setMessage("当前为非Wifi状态，确定下载视频吗？")
                            .create().show();
                }
            }
        });

        //声音开关
        soundSwitcher = (ImageView) view.findViewById(R.id.iv_sound_switcher);
        soundSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOff) {//开启声音
                    // Before the player is prepared, an unmute tap changes nothing, neither the
                    // flag nor the icon.
                    if (mediaPlayer != null) {
                        if (savedVolume == 0) {
                            AudioManager audioManager = (AudioManager) AppGlobals.getApplication().getSystemService(Context.AUDIO_SERVICE);
                            savedVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                        mediaPlayer.setVolume(savedVolume, savedVolume);
                        soundSwitcher.setImageResource(R.drawable.ic_pdt_video_sound_on);
                        soundOff = false;
                    }
                } else {//关闭声音
                    AudioManager audioManager = (AudioManager) AppGlobals.getApplication().getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Example: current volume 6 of a maximum 15 gives 6/15 = 0.4, which the unmute
                    // branch later passes to the player for both channels.
                    savedVolume = (float) currentVolume / (float) maxVolume;
                    // before the player is prepared, onPrepared applies the mute
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                    soundSwitcher.setImageResource(R.drawable.ic_pdt_video_sound_off);
                    soundOff = true;
                }
            }
        });

        addView(view);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_TOAST:
                handler.removeMessages(MSG_SHOW_TOAST);
                toastView.setVisibility(View.VISIBLE);
                // Showing always schedules the hide, so the notice disappears 5000 ms after it
                // appears.
                handler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, TOAST_HIDE_DELAY_MS);
                break;
            case MSG_HIDE_TOAST:
                handler.removeMessages(MSG_HIDE_TOAST);
                toastView.setVisibility(View.GONE);
                break;
            // Posted by showBufferingAndScheduleResume 3000 ms after buffering is shown.
            case 3:
                handler.removeMessages(3);
                resumeAfterError();
                break;
        }
    }


    @Override
    public void registerGestureListener(WXGesture gesture) {
        this.gestureListener = gesture;
    }

    @Override
    public WXGesture getGestureListener() {
        return gestureListener;
    }

    /**
     * The results are OR-ed so the event counts as consumed if either the frame or the Weex
     * gesture handler takes it, and the gesture handler sees every event even when the frame
     * already consumed it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (gestureListener != null) {
            result |= gestureListener.onTouch(this, event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only drags let ancestors intercept, so a scrolling parent can still scroll while down,
        // up and other events stay with this view and its controller.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void onStatusChange(String status) {
        if (statusListener != null) statusListener.onStatus(status);
    }


    public void setTogglePanelListener(TogglePanelListener listener) {
        this.togglePanelListener = listener;
    }

    public void setRatio(int ratio) {
        if (ijkVideoView != null) {
            ijkVideoView.setRatio(ratio);
        }
    }

    /**
     * Does nothing until onAttachedToWindow has captured parentView. Entering full screen computes
     * screen height over width, subtracting twice the navigation bar height when one exists, e.g.
     * (2340 - 2 × 126) / 1080 ≈ 1.93, then moves the view into the decor view at MATCH_PARENT;
     * leaving restores DEFAULT_VIDEO_RATIO and re-adds the view to parentView with the saved
     * layout params.
     */
    public void switchFullScreenStatus(boolean fullScreen) {
        if (parentView == null) return;
        if (fullScreen) {
            parentView.removeView(this);
            if (getActivity() != null) {
                if (VideoUtils.hasNavigationBar(context)) {
                    setVideoRatio((float) (VideoUtils.getScreenHeight(context) - (VideoUtils.getNavBarHeightIfShown(context) * 2)) / (float) VideoUtils.getScreenWidth(context));
                } else {
                    setVideoRatio((float) VideoUtils.getScreenHeight(context) / (float) VideoUtils.getScreenWidth(context));
                }
                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(this);
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            fullScreenButton.setImageResource(R.drawable.ic_video_suofang2);
        } else {
            // Moving back only happens while the view is attached to some parent.
            if (getParent() != null && getParent() instanceof ViewGroup) {
                setVideoRatio(DEFAULT_VIDEO_RATIO);
                ((ViewGroup) getParent()).removeView(this);
                parentView.addView(this, defaultLayoutParams);
            }
            fullScreenButton.setImageResource(R.drawable.ic_video_suofang);
        }

        this.fullScreen = fullScreen;
    }

    /**
     * Restores the state of a never-started video after completion and shows the first-frame image
     * over the final frame.
     */
    private void resetPlayback() {
        savedPosition = 0;
        firstPlay = true;
        pausedByUser = false;
        firstFrameView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a network connection, otherwise a toast is shown and firstPlay is set again. It releases any previous
     * player, toggles the render view and starts again, so it always plays from the start of the
     * source; a resumed position needs a later seek, as resumeAfterError does.
     */
    private void startPlayback() {
        if (NetUtils.isNetworkConnected(AppGlobals.getApplication())) {
            playClicked = true;
            completed = false;
            ijkVideoView.release(true);
            ijkVideoView.toggleRender();
            ijkVideoView.invalidate();
            ijkVideoView.start();
            firstFrameView.setVisibility(GONE);
            onStatusChange(STATUS_PLAY);
        } else {
            ToastUtils.showShort("请检查网络连接");
            firstPlay = true;
        }
    }

    /**
     * A null or empty url is still stored, but the player's path is left unchanged.
     */
    public void setVideoUrl(String url) {
        this.videoUrl = url;
        if (!TextUtils.isEmpty(videoUrl))
            ijkVideoView.setVideoPath(videoUrl);
    }

    public int getCurVpIndex() {
        return curVpIndex;
    }

    public void setVideoRatio(float ratio) {
        controllerView.setVideoRatio(ratio);
        controllerView.requestLayout();
    }

    /**
     * Called with the visibility result of scrolling; videos the user paused or that have finished
     * are left alone.
     */
    public void onScroll(boolean visibleRatio) {
        if (pausedByUser || completed) return;//是否由用户手动暂停，是否已经播放完毕
        if (visibleRatio) {
            resume(visibleRatio);
        } else {
            pause();
        }
    }

    public void pause() {
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause();
        }
    }

    /**
     * Proceeds only while curVpIndex is 0, the caller says the view is visible and playback has
     * not completed; the decor view is re-laid out after starting.
     */
    public void resume(boolean visibleRatio) {
        if (curVpIndex != 0 || !visibleRatio || completed)
            return;
        Activity activity = VideoUtils.getActivity(context);
        if (activity == null || activity.getWindow().getDecorView() == null)
            return;

        controllerView.setFitsSystemWindows(true);
        ijkVideoView.start();
        activity.getWindow().getDecorView().requestLayout();
    }

    /**
     * Pending handler messages are dropped first so no notice or error resume runs against a
     * released player.
     */
    public void destroy() {
        handler.removeMessages(MSG_SHOW_TOAST);
        handler.removeMessages(MSG_HIDE_TOAST);
        handler.removeMessages(3);
        ijkVideoView.stopPlayback();
        ijkVideoView.release(true);
    }

    public long getCurPosition() {
        long position = 0;
        if (mediaPlayer != null)
            position = mediaPlayer.getCurrentPosition();
        return position;
    }

    /**
     * Example: position 15000 ms of a 60000 ms duration gives 0.25, formatted as "0.25"; before
     * onPrepared sets the duration, the result is "0".
     */
    public String getProcess() {
        if (duration > 0) {
            double currentPosition = getCurPosition() * 1.0;
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            return df.format(currentPosition / (double) duration);
        } else {
            return "0";
        }
    }

    /**
     * Inverse of getProcess: "0.25" with a 60000 ms duration seeks to 15000 ms. Text that is not a
     * number is only logged.
     */
    public void setProcess(String process) {
        try {
            double progressDouble = Double.valueOf(process) * (double) duration;
            long newPosition = (long) progressDouble;
            seekToPosition(newPosition);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setFirstFrame(String url) {
        videoContainer.setVisibility(View.VISIBLE);
        ImageLoader.with(context).newRequest().load(url).into(firstFrameView);
    }

    /**
     * Does nothing when no url is set; otherwise saves the single url through VideoSaveFileHelper,
     * showing a progress dialog from start to finish and a toast for the result.
     */
    public void downloadVideo() {
        if (!TextUtils.isEmpty(videoUrl)) {
            final VideoLoadingDialog loadingDialog = new VideoLoadingDialog(context);
            List<String> videoList = new ArrayList<>();
            videoList.add(videoUrl);
            VideoSaveFileHelper videoSaveFileHelper = new VideoSaveFileHelper(context, videoList);
            videoSaveFileHelper.setProgressListener(new VideoUtils.DownloadProgressListener() {
                @Override
                public void onProgress(int progress) {
                    loadingDialog.updateProgress(progress);
                }
            });
            videoSaveFileHelper.setSaveStateListener(new BaseSaveFileHelper.SaveFileStateListener() {
                @Override
                public void onSaveStart() {
                    loadingDialog.showSafely();
                }

                @Override
                public void onSaveFinished(boolean success) {
                    loadingDialog.dismissSafely();
                    if (success) {
                        ToastUtils.showShort("视频下载成功");
                    } else {
                        ToastUtils.showShort("视频下载失败");
                    }
                }
            });
            videoSaveFileHelper.startSaving();
        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Reports the prepared flag, which is cleared again on completion.
     */
    public boolean isPlayed() {
        return prepared;
    }

    public boolean isPlayError() {
        return playError;
    }

    /**
     * Returns null when the view's context is not an Activity itself, and then full screen,
     * lifecycle hooks and the connectivity receiver are skipped.
     */
    private Activity getActivity() {
        if (context instanceof Activity) return (Activity) context;
        return null;
    }

    /**
     * Skips when the notice is already showing or when the device is on Wi-Fi.
     */
    private void showToast() {
        if (toastView.getVisibility() == VISIBLE) return;
        Activity activity = VideoUtils.getActivity(context);
        if (activity != null && NetUtils.isWifiConnected(activity)) return;
        handler.sendEmptyMessage(MSG_SHOW_TOAST);
    }

    /**
     * Shows the buffering spinner and posts message code 3, so resumeAfterError runs 3000 ms
     * later.
     */
    private void showBufferingAndScheduleResume() {
        controllerView.showBufferingPb(true);
        handler.sendEmptyMessageDelayed(3, 3000);
    }

    /**
     * Restarts playback from scratch and then seeks to savedPosition, returning to where the error
     * or last seek left off.
     */
    private void resumeAfterError() {
        Log.i(TAG, "errorResume: ");
        if (ijkVideoView == null || controllerView == null) return;
        startPlayback();
        if (savedPosition >= 0) {
            ijkVideoView.seekTo(savedPosition);
        }
    }

    /**
     * Negative positions are ignored; accepted ones are also saved so an error resume returns to
     * them.
     */
    public void seekToPosition(long position) {
        if (position < 0 || ijkVideoView == null)
            return;
        savedPosition = position;
        ijkVideoView.seekTo(position);
    }

    public boolean getIsPlayButtonClicked() {
        return playClicked;
    }

    public void setProcessUpdateListener(OnProcessUpdateListener onProcessUpdateListener) {
        if (controllerView != null) controllerView.setProcessUpdateListener(onProcessUpdateListener);
    }


    /**
     * Works on the player passed in rather than on mediaPlayer. Turning sound on reads the current
     * music stream level as a 0 to 1 fraction and leaves flag and icon unchanged when that player
     * is null.
     */
    public void setSoundSwitch(boolean sound, IMediaPlayer mIMediaPlayer) {
        if (sound) {
            AudioManager audioManager = (AudioManager) AppGlobals.getApplication().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volume = (float) currentVolume / (float) maxVolume;
            if (mIMediaPlayer != null) {
                mIMediaPlayer.setVolume(volume, volume);
                soundSwitcher.setImageResource(R.drawable.ic_pdt_video_sound_on);
                soundOff = false;
            }
        } else {
            mIMediaPlayer.setVolume(0, 0);
            soundSwitcher.setImageResource(R.drawable.ic_pdt_video_sound_off);
            soundOff = true;
        }
    }

    /**
     * Only sets the flag; the player and icon follow it at the next onPrepared.
     */
    public void setSoundOff(boolean soundOff) {
        this.soundOff = soundOff;
    }

    /**
     * Statuses other than play and pause are ignored.
     */
    public void setPlayStatus(String status) {
        if (STATUS_PLAY.equals(status)) {
            if (prepared) {
                resume(true);
            } else {
                // Clearing firstPlay makes later controller play presses resume instead of
                // restarting.
                firstPlay = false;
                startPlayback();
            }
        } else if (STATUS_PAUSE.equals(status)) {
            pause();
        }
    }

    public interface StatusListener {
        void onStatus(String status);
    }

    public interface TogglePanelListener {
        void onToggleStatus(String status);
    }

    /**
     * Driven by the headless fragment that attachLifeListener adds to the Activity.
     */
    private LifeListener lifeListener = new LifeListener() {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            registerConnectivityAction();
            Log.i(TAG, "onCreate: ");
        }

        @Override
        public void onStart() {
            Log.i(TAG, "onStart: ");
        }

        @Override
        public void onResume() {
            // Only a prepared video resumes, so a video never started stays stopped when the
            // Activity comes back.
            if (prepared) {
                resume(true);
            }
            Log.i(TAG, "resume: ");
        }

        @Override
        public void onPause() {
            pause();
            Log.i(TAG, "pause: ");
        }

        @Override
        public void onStop() {
            Log.i(TAG, "onStop: ");
        }

        @Override
        public void onDestroyView() {
            // Releases the player before dropping the connectivity receiver.
            destroy();
            unregisterNetReceiver();
            Log.i(TAG, "destroy: ");
        }
    };

    private NetStatusReceiver netStatusReceiver;
    private boolean receiverRegistered = false;

    /**
     * parentView is captured only on the first attach, so re-attaching to the decor view in full
     * screen keeps the original parent for switching back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getActivity() != null) {
            attachLifeListener(getActivity());
        }

        if (parentView == null) parentView = (ViewGroup) getParent();
        defaultLayoutParams = getLayoutParams();
    }

    /**
     * The fragment is found by TAG and reused within one Activity; this view's listener is handed
     * to it on every attach.
     */
    private void attachLifeListener(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        LifeListenerFragment lifeListenerFragment = (LifeListenerFragment) fm.findFragmentByTag(TAG);
        if (lifeListenerFragment == null) {
            lifeListenerFragment = new LifeListenerFragment();
            // commitAllowingStateLoss lets the fragment be added even after the Activity's state
            // has been saved.
            fm.beginTransaction().add(lifeListenerFragment, TAG).commitAllowingStateLoss();
        }
        lifeListenerFragment.setLifeListener(lifeListener);
    }


    /**
     * Does nothing unless registerConnectivityAction succeeded; the flag is cleared in finally
     * even if unregistering throws.
     */
    private void unregisterNetReceiver() {
        if (!receiverRegistered) return;
        Activity activity = getActivity();
        if (netStatusReceiver != null && activity != null) {
            try {
                activity.unregisterReceiver(netStatusReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                receiverRegistered = false;
            }
        }
    }

    /**
     * The flag keeps repeated lifecycle calls from registering a second receiver.
     */
    public void registerConnectivityAction() {
        if (receiverRegistered) return;
        Activity activity = getActivity();
        if (activity == null) return;
        netStatusReceiver = new NetStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netStatusReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * A disconnected state shows a network error toast, a connected non-Wi-Fi network shows the
     * notice through showToast, and Wi-Fi does nothing.
     */
    private class NetStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                return;
            }

            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info == null) return;
            NetworkInfo.State state = info.getState();

            if (state != NetworkInfo.State.CONNECTED) {
                ToastUtils.showShort("网络连接错误");
                return;
            }

            int type = info.getType();
            if (type != ConnectivityManager.TYPE_WIFI) {
                showToast();
            }
        }
    }

    /**
     * Downloads the url into the camera directory and, on success, runs a media scan on the given
     * executor; a null executor skips the scan.
     */
    private static class VideoDownloadTask implements Runnable {
        private String url;
        private ExecutorService executor;

        public VideoDownloadTask(ExecutorService executorService, String url) {
            this.url = url;
            this.executor = executorService;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String desFileName = generateFilePath();
            final File desFile = new File(desFileName);
            new DownloadManager().download(url, desFileName, new DownloadManager.DownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    if (executor != null) {
                        new MediaScanTask(desFile).executeOnExecutor(executor);
                        LogUtils.info("onDownloadSuccess", "成功");
                    }
                }

                @Override
                public void onProgress(float v) {

                }

                @Override
                public void onDownloadFailed() {
                    ToastUtils.showShort("下载失败");
                    LogUtils.info("onDownloadFailed", "失败");
                }
            });
        }

        private String generateFilePath() {
            File rootDir = new File(getCameraDirectory());
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            long timeStamp = System.currentTimeMillis();
            String verifyString = toString();
            int beginIndex = verifyString.indexOf("@");
            String hashcodeString = verifyString.substring(beginIndex);
            String imgPath = rootDir.getAbsolutePath() + File.separator + timeStamp + hashcodeString + ".mp4";
            LogUtils.info("generateImgPath", imgPath);
            return imgPath;
        }

        public static String getCameraDirectory() {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        }

    }

    /**
     * Sends the media scanner broadcast for the file off the main thread, then shows a completion
     * toast on the main thread.
     */
    private static class MediaScanTask extends AsyncTask<Void, Void, Void> {

        private File file;

        public MediaScanTask(File scanedFile) {
            file = scanedFile;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                System.currentTimeMillis();
                AppGlobals.getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showDownloadComplete();
        }

        protected void showDownloadComplete() {
            ToastUtils.showShort("下载完成");
        }
    }
}
