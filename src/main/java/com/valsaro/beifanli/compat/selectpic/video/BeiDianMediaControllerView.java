/*
 * Overlay that sits on top of a video and drives a MediaPlayerControl. It shows and hides a
 * controller bar, a title bar and a centre play/pause button, and turns touch drags into
 * brightness, volume and seek changes. Every timed change goes through WeakHandler as a numbered
 * message: hiding the bars after a timeout, showing, updating and hiding an info overlay, and a
 * progress tick that reschedules itself. Child views are looked up in onFinishInflate, and
 * setMediaPlayer has to follow inflation because it uses controllerBar. The seek bar and the
 * horizontal drag share one seek path (startSeek, updateSeekPosition, stopSeek) through the
 * seekStartPosition, seekPosition and duration fields.
 */
package com.valsaro.beifanli.compat.selectpic.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.android.hbvideoplayer.media.BaseMediaController;
import com.valsaro.android.hbvideoplayer.media.MediaPlayerControl;
import com.valsaro.android.hbvideoplayer.media.MediaTitleBar;
import com.valsaro.android.hbvideoplayer.media.OnButtonClickListener;
import com.valsaro.android.hbvideoplayer.media.OnControllerStatusListener;
import com.valsaro.android.hbvideoplayer.media.OnProcessUpdateListener;
import com.valsaro.android.hbvideoplayer.media.RotationView;
import com.valsaro.beifanli.compat.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tv.danmaku.ijk.media.player.pragma.DebugLog;

/**
 * 视频播放的控制器
 *
 */
public class BeiDianMediaControllerView extends FrameLayout implements BaseMediaController {

    /**
     * Message codes that WeakHandler switches on; each what value picks one UI action on the
     * handler's thread.
     */
    public static final int MSG_SHOW_BAR = 0;
    public static final int MSG_HIDE_BAR = 1;
    public static final int MSG_SHOW_INFO = 2;
    public static final int MSG_UPDATE_INFO = 3;
    public static final int MSG_HIDE_INFO = 4;
    public static final int MSG_UPDATE_PROGRESS = 5;

    /**
     * These go in arg2 of MSG_SHOW_INFO so the handler can choose between the seek text overlay
     * and the volume or brightness bar.
     */
    public static final int MSG_ARG_VOL = 6;
    public static final int MSG_ARG_BRIGHT = 7;
    public static final int MSG_ARG_SEEK = 8;

    /**
     * setLock posts one of the first two; MSG_LOCK makes the handler call setLock(true).
     */
    public static final int MSG_SHOW_LOCK = 9;
    public static final int MSG_HIDE_LOCK = 10;
    public static final int MSG_LOCK = 11;

    /**
     * Height per unit of width (9/16); a 1080 px wide view measures 607 px tall in portrait, since
     * 1080 * 0.5625 = 607.5 is truncated.
     */
    public static final float VIDEO_RATIO = 0.5625F;

    /**
     * Compared against the state ints passed to OnPlayStateChangedListener; only PLAYING and IDLE
     * change the button.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETED = 3;

    private static final String TAG = "BeiDianMediaControllerView";

    /**
     * Delay in ms before a show() call auto-hides the bars.
     */
    private static final int DEFAULT_HIDE_TIMEOUT = 3 * 1000;
    private final Context context;
    private final Handler handler;
    private final GestureController gestureListener;
    private final GestureDetector gestureDetector;
    private final Animation fadeOutAnimation;
    /**
     * Timeout used by show(); 0 would keep the bars up until hide() is called, because show(0)
     * queues no MSG_HIDE_BAR.
     */
    private int hideTimeout = DEFAULT_HIDE_TIMEOUT;
    private boolean locked = false;
    /**
     * When true, a drag seeks the player live and mutes music during the drag; when false, the
     * seek is applied once in stopSeek.
     */
    private boolean muteOnSeek = false;
    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;
    /**
     * True between show() and hide(); it also decides whether the progress tick keeps rescheduling
     * itself.
     */
    private boolean showing = false;
    private BeiDianMediaControllerBar controllerBar;
    private MediaTitleBar titleBar;
    private View infoView;
    private TextView infoText;
    private ImageView infoImage;
    private RelativeLayout controllerFrame;
    private LinearLayout volumeInfo;
    private View volMaxRate, volCurrentRate;
    private LinearLayout brightInfo;
    private View brightMaxRate, brightCurrentRate;
    private AudioManager audioManager;
    /**
     * Set only in onConfigurationChanged, so the view starts measuring as portrait.
     */
    private boolean isLandscape;
    /**
     * 0 means no cap; otherwise onMeasure clamps the width to this value.
     */
    private int maxWidth = 0;
    /**
     * Forwarded to the controller bar; a nonzero value also enables the horizontal seek drag in
     * GestureController.onScroll.
     */
    private int type = 0;
    private ImageView playPauseButton;
    private RotationView bufferView;

    public BeiDianMediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Has to be assigned before the GestureController below is built, because its constructor
        // reads context for the screen size.
        this.context = context;
        // The handler holds the view only weakly, so delayed messages left in the queue do not by
        // themselves keep the view reachable.
        handler = new WeakHandler(this);
        gestureListener = new GestureController();
        gestureDetector = new GestureDetector(context, gestureListener);
        // In the layout editor no animation is loaded and the field stays null.
        if (isInEditMode()) {
            fadeOutAnimation = null;
        } else {
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
        }
    }

    /**
     * Negative values are ignored. The new value applies from the next show() call, because a
     * MSG_HIDE_BAR already queued keeps its old delay.
     */
    public void setCtrlBarVisibleTimeOut(int millseconds) {
        if (millseconds < 0) {
            return;
        }
        this.hideTimeout = millseconds;
        if (controllerBar != null)
            controllerBar.updateBarHideTimeOut(millseconds);
    }

    /**
     * Whole minutes and seconds without an hour field: 125300 ms gives 125 s, which gives "2:05",
     * and 3725000 ms gives "62:05".
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.US, "%01d:%02d", minutes, seconds);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The casts assume the inflated layout holds these ids. The bar gets the seek listener and
        // handler so its SeekBar drives startSeek and stopSeek, and it gets any type stored by an
        // earlier setType call.
        controllerBar = (BeiDianMediaControllerBar) findViewById(R.id.media_controller_bar);
        controllerBar.setSeekListener(seekListener);
        controllerBar.setHandler(handler);
        controllerBar.setType(type);
        titleBar = (MediaTitleBar) findViewById(R.id.media_title_bar);
        infoView = findViewById(R.id.media_info_view);
        infoText = (TextView) findViewById(R.id.media_info_text_view);
        infoImage = (ImageView) findViewById(R.id.media_info_image_view);
        controllerFrame = (RelativeLayout) findViewById(R.id.media_controller_frame);
        volumeInfo = (LinearLayout) findViewById(R.id.info_vol);
        volMaxRate = findViewById(R.id.vol_max_rate);
        volCurrentRate = findViewById(R.id.vol_current_rate);
        brightInfo = (LinearLayout) findViewById(R.id.info_bright);
        brightMaxRate = findViewById(R.id.bright_max_rate);
        brightCurrentRate = findViewById(R.id.bright_current_rate);
        playPauseButton = (ImageView) findViewById(R.id.media_play_pause_button);
        playPauseButton.setOnClickListener(playPauseClickListener);

        bufferView = (RotationView) findViewById(R.id.media_controller_buffer_pb);

        // These listeners keep the centre button in step with the bars: it is offered on show and
        // withdrawn on hide.
        shownListener = new OnShownListener() {
            @Override
            public void onShown() {
                setPauseButtonVisibility(true);
            }
        };
        hiddenListener = new OnHiddenListener() {
            @Override
            public void onHidden() {
                setPauseButtonVisibility(false);
            }
        };
    }

    /**
     * Only makes the buffering spinner visible; unlike showBufferingPb(true) it neither starts it
     * nor sets the buffering flag.
     */
    public void inflate() {
        if (!bufferView.isShown()) {
            bufferView.setVisibility(VISIBLE);
        }
    }

    public void setType(int type) {
        this.type = type;
        if (controllerBar != null) {
            controllerBar.setType(type);
        }
    }

    public void setTypeText(String text) {
        if (titleBar != null) {
            titleBar.setTypeText(text);
        }
    }

    /**
     * requestLayout makes onMeasure run again with the new cap.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setFullScreenButtonListener(OnClickListener listener) {
        if (controllerBar != null) {
            controllerBar.setFullScreenButtonListener(listener);
        }
    }

    /**
     * Chooses the image by the current play state: index 1 while playing, index 0 otherwise. Needs
     * mediaPlayer to be set.
     */
    public void setPauseButtonVisibility(boolean isVisible) {
        setPlayPauseImage(isVisible, mediaPlayer.isPlaying() ? playPauseDrawables[1] : playPauseDrawables[0]);
    }

    private void setPlayPauseImage(boolean isShow, int resId) {
        updatePlayPauseButton(isShow, resId, false);
    }

    /**
     * show forces the button visible. When show is false, the button is hidden while seeking or
     * buffering, or when the bars are hidden and the player is playing or insistShow is set. For
     * example, a paused player with hidden bars keeps the button visible.
     */
    private void updatePlayPauseButton(boolean show, int resId, boolean insistShow) {
        if (playPauseButton == null) {
            return;
        }
        playPauseButton.setImageResource(resId);
        // 播放中（控制器隐藏时）、拖动或缓冲时隐藏按钮，除非要求显示
        boolean hide = (!showing && (mediaPlayer.isPlaying() || insistShow)) || seeking || buffering;
        playPauseButton.setVisibility(hide && !show ? GONE : VISIBLE);
    }

    /**
     * Index 0 is used while not playing and index 1 while playing; setPlayPauseButtonDrawables
     * swaps in an array of at least two entries.
     */
    private int[] playPauseDrawables = new int[]{R.drawable.btn_play, R.drawable.btn_stop};
    /**
     * When false, onScroll ignores drags, so there is no brightness, volume or seek gesture.
     */
    private boolean adjustEnable = true;
    /**
     * When false, hide() leaves the controller bar up and the progress tick keeps running.
     */
    private boolean hideBarWhenHidden = true;
    /**
     * SeekBar progress is read as per-mille of the duration: with a duration of 200000 ms,
     * progress 250 maps to 50000 ms. The long cast keeps duration * progress from overflowing int
     * for durations above 2147483 ms.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            startSeek(mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Progress changes set by code, such as the periodic tick, are not treated as a seek.
            if (!fromuser) {
                return;
            }
            updateSeekPosition((int) ((long) duration * progress / 1000L));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            stopSeek((int) ((long) duration * bar.getProgress() / 1000L));
        }
    };

    /**
     * Unlocks, sends MSG_HIDE_LOCK and brings the bars back with the normal timeout.
     */
    private OnClickListener lockClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setLock(false);
            handler.sendEmptyMessage(MSG_HIDE_LOCK);
            show();
        }
    };

    /**
     * Toggles playback. After start, insistShow makes the button disappear while the bars are
     * hidden. After pause, the button stays visible with the play image. The matching button-click
     * callback is then notified.
     */
    private OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlayPauseButton(false, playPauseDrawables[1], true);
                if (buttonClickListener != null) {
                    buttonClickListener.onFirstButtonClick();
                }
            } else {
                mediaPlayer.pause();
                setPlayPauseImage(true, playPauseDrawables[0]);
                if (buttonClickListener != null) {
                    buttonClickListener.onSecondButtonClick();
                }
            }
        }
    };

    /**
     * Toggles the bars on tap, but only while the player is in a playback state; it does nothing
     * with no player.
     */
    public void showMediaController() {

        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isInPlaybackState()) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
    }
    /**
     * When false, onTouchEvent returns false at once, so touches are left to other views and no
     * gestures run.
     */
    boolean isConsume= true;
    public void setIsConsumeTouch(boolean bln){
        isConsume =bln;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isConsume) {
            return false;
        }

        if (mediaPlayer == null) {
            return super.onTouchEvent(event);
        }

        // A finished drag is settled here: the info overlay is scheduled to hide, and if the drag
        // had become a horizontal seek (ALLOW_HORIZONTAL) the seek is committed at
        // seekPosition. gestureMode is reset only on the next onDown.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            handler.sendEmptyMessage(MSG_HIDE_INFO);
            if (gestureMode == GestureController.ALLOW_HORIZONTAL) {
                stopSeek(seekPosition);
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Any trackball event brings the bars up but is not consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show();
        return false;
    }

    /**
     * seeking pauses the progress tick and hides the centre button. seekStartPosition is the drag
     * origin used for the arrow direction. duration is refreshed by setProgress on every tick.
     */
    private boolean seeking;
    private int seekStartPosition, seekPosition, duration;
    private int gestureMode;
    private boolean buffering;
    private OnButtonClickListener buttonClickListener;

    /**
     * show(0) keeps the bars up with no auto-hide during the drag. The info text is posted with
     * arg1 0, so it also stays until hideInfo. The pending tick is removed so it cannot overwrite
     * the dragged position.
     */
    private void startSeek(int position) {
        seekStartPosition = position;
        seekPosition = position;
        seeking = true;
        show(0);
        setPauseButtonVisibility(false);
        Message.obtain(handler, MSG_SHOW_INFO, 0, MSG_ARG_SEEK, formatTime(position)).sendToTarget();
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (muteOnSeek) {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void updateSeekPosition(int position) {
        // Uses the new position against the drag origin: with a start of 60000 and a new
        // position of 55000 the arrow is turned 180 degrees to show a backward seek.
        infoImage.setRotation(position < seekStartPosition ? 180f : 0f);
        seekPosition = position;
        if (muteOnSeek) {
            // Only in muted mode does the player follow the drag; otherwise it jumps once in
            // stopSeek.
            mediaPlayer.seekTo(position);
        }
        Message.obtain(handler, MSG_UPDATE_INFO, formatTime(position)).sendToTarget();
        if (controllerBar != null)
            controllerBar.setProgress(position, mediaPlayer.getBufferPercentage(), duration);
    }

    /**
     * Order matters here. The queued MSG_SHOW_INFO is dropped so it cannot reopen the overlay
     * after hideInfo. seeking is cleared before the new tick is sent, because the handler
     * reschedules the tick only when not seeking. The old tick is removed first so that two tick
     * chains never run.
     */
    private void stopSeek(int position) {
        if (!muteOnSeek) {
            mediaPlayer.seekTo(position);
        } else {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        DebugLog.d(TAG, "stopTracking:show");
        show();
        handler.removeMessages(MSG_SHOW_INFO);
        hideInfo();
        setPauseButtonVisibility(true);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        seeking = false;
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * The audio service is looked up on first use and cached.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        return audioManager;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Must come after inflation because controllerBar is used straight away. Paused and completed
     * states leave the button unchanged.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        controllerBar.setMediaPlayer(player);
        mediaPlayer = player;
        player.addOnPlayStateChangedListener(new MediaPlayerControl.OnPlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(int state) {
                switch (state) {
                    case STATE_PLAYING:
                        setPlayPauseImage(true,playPauseDrawables[1]);
                        break;
                    case STATE_IDLE:
                        setPlayPauseImage(false, playPauseDrawables[0]);
                        break;
                }
            }
        });
    }

    public void setTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Called by each progress tick. It refreshes duration for seek maths and returns the position
     * the tick uses to line up its next run.
     */
    public long setProgress() {
        duration = mediaPlayer.getDuration();
        controllerBar.setProgress();
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * locked is only stored here; the message posted tells the handler the new state.
     */
    public void setLock(boolean lock) {
        locked = lock;
        handler.sendEmptyMessage(lock ? MSG_SHOW_LOCK : MSG_HIDE_LOCK);
    }

    /**
     * Only the child controls are toggled; super.setEnabled is not called, so this view keeps its
     * own enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        controllerBar.setEnabled(enabled);
        titleBar.setEnabled(enabled);
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
    }

    /**
     * buffering is read by updatePlayPauseButton. When buffering ends, the button follows whether
     * the bars are showing.
     */
    public void showBufferingPb(boolean show) {
        buffering = show;

        if (show) {
            bufferView.setVisibility(VISIBLE);
            bufferView.start();
            setPauseButtonVisibility(false); // 移除暂停播放键
        } else {
            bufferView.setVisibility(GONE);
            bufferView.stop();
            setPauseButtonVisibility(isShowing());
        }
    }

    /**
     * true, the portrait case in onConfigurationChanged, shows the system bars and clears the
     * frame padding. false on API 19+ lays content under the bars while the controls show, or
     * hides them in immersive-sticky mode while the controls are hidden. Needs controllerFrame, so
     * it must follow inflation.
     */
    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);

        if (fitSystemWindows) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
            controllerFrame.setPadding(0, 0, 0, 0);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                if (showing) {
                    setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                } else {
                    setSystemUiVisibility(
                            getSystemUiVisibility()
                                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | SYSTEM_UI_FLAG_FULLSCREEN
                                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }
    }

    private MediaPlayerControl mediaPlayer;
    private double videoRatio = VIDEO_RATIO;//视频播放的宽高比,默认为16:9

    /**
     * Portrait with parent width 1080 and no cap gives an exact 1080 x 607. A cap of 720 gives 720
     * x 405. In landscape the parent's height spec is kept unless a custom ratio is set, and then
     * the height is width * VIDEO_RATIO. A custom ratio of 1.0 in portrait gives a square view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (maxWidth != 0) {
            width = Math.min(maxWidth, width);//优先取最大宽度（如果设置了的话）
            //竖屏的时候强制覆盖测量规格的大小
            if (!isLandscape) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        //竖屏的时候强制覆盖测量规格的大小
        if (!isLandscape) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * VIDEO_RATIO), MeasureSpec.EXACTLY);
        }
        if (videoRatio != VIDEO_RATIO) {//设置了其他宽高比，用新的替换Default的
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(isLandscape ? (int) (width * VIDEO_RATIO) : (int) (width * videoRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With no player nothing changes. hide() runs first so showing is false when
     * setFitsSystemWindows picks the immersive flags for landscape. The show() posted afterwards
     * runs after this configuration pass and restores the bars and system UI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mediaPlayer == null) {
            return;
        }
        hide();
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFitsSystemWindows(!isLandscape);
        //切到竖屏时重置锁屏状态
        if (!isLandscape) {
            setLock(false);
            handler.sendEmptyMessage(MSG_HIDE_LOCK);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        // The posted show() later fires the shown listener, which calls
        // setPauseButtonVisibility(true) again.
        setPauseButtonVisibility(!isLandscape);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void show() {
        show(hideTimeout);
    }

    /**
     * Only a hidden-to-shown change refreshes the bars, hides the volume and brightness overlays,
     * fires the listener and starts the tick chain. The hide timer is reset on every call, and
     * timeout 0 leaves no timer.
     */
    @Override
    public void show(int timeout) {
        if (!showing) {
            showSystemUi();
            if (controllerBar != null) {
                controllerBar.show();
            }
            if (titleBar != null) {
                titleBar.show();
            }
            if (volumeInfo != null) {
                volumeInfo.setVisibility(GONE);
            }
            if (brightInfo != null) {
                brightInfo.setVisibility(GONE);
            }
            showing = true;
            if (shownListener != null) {
                shownListener.onShown();
            }
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        handler.removeMessages(MSG_HIDE_BAR);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_BAR, timeout);
        }
    }

    /**
     * On API 19+ without fitsSystemWindows it sets only layout flags, so the system bars are
     * visible but content stays laid out beneath them. Older APIs just clear the flags.
     */
    public void showSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (getFitsSystemWindows()) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
            } else {
                int flag = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                setSystemUiVisibility(flag);
            }
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Any pending auto-hide is cancelled even if already hidden. The progress tick is not removed
     * here; it stops at its next run because showing is false, unless the bar never hides.
     */
    @Override
    public void hide() {
        handler.removeMessages(MSG_HIDE_BAR);
        if (showing) {
            hideSystemUi();
            if (controllerBar != null&&hideBarWhenHidden) {
                controllerBar.hide();
            }
            if (titleBar != null) {
                titleBar.hide();
            }
            showing = false;
            if (hiddenListener != null) {
                hiddenListener.onHidden();
            }
        }
    }

    /**
     * ORs the hide flags onto the current flags, keeping the layout flags from showSystemUi so the
     * content keeps the same layout while the bars hide.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (getFitsSystemWindows()) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
            } else {
                setSystemUiVisibility(
                        getSystemUiVisibility()
                                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | SYSTEM_UI_FLAG_FULLSCREEN
                                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * The text is set even when infoView is missing. timeout 0, as used for seeking, leaves the
     * overlay up until hideInfo.
     */
    private void showInfoText(int timeout, String text) {
        if (infoText == null) {
            return;
        }

        infoText.setText(text);

        if (infoView == null) {
            return;
        }

        if (infoView.getVisibility() != VISIBLE) {
            infoView.setVisibility(VISIBLE);
        }

        handler.removeMessages(MSG_HIDE_INFO);

        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, timeout);
        }
    }

    /**
     * The current-level bar is the clamped percentage of the full bar's measured height: a 200 px
     * full bar at 65 gives 130 px, and values outside 0..100 are clamped. An unknown what only
     * reschedules the hide.
     */
    private void showAdjustInfo(int timeout, int what, int currentRate) {
        switch (what) {
            case MSG_ARG_BRIGHT:
                if (brightInfo == null) {
                    return;
                }

                FrameLayout.LayoutParams brightParams = (FrameLayout.LayoutParams) brightCurrentRate.getLayoutParams();
                brightParams.height = brightMaxRate.getHeight() * Math.max(Math.min(currentRate, 100), 0) / 100;
                brightCurrentRate.setLayoutParams(brightParams);

                if (brightInfo.getVisibility() != VISIBLE) {
                    brightInfo.setVisibility(VISIBLE);
                }

                break;

            case MSG_ARG_VOL:
                if (volumeInfo == null) {
                    return;
                }

                FrameLayout.LayoutParams volParams = (FrameLayout.LayoutParams) volCurrentRate.getLayoutParams();
                volParams.height = volMaxRate.getHeight() * Math.max(Math.min(currentRate, 100), 0) / 100;
                volCurrentRate.setLayoutParams(volParams);

                if (volumeInfo.getVisibility() != VISIBLE) {
                    volumeInfo.setVisibility(VISIBLE);
                }

                break;

            default:
                break;
        }

        handler.removeMessages(MSG_HIDE_INFO);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, timeout);
        }
    }

    /**
     * Changes the text only, with no visibility or timer change; used on every drag step.
     */
    private void setInfoText(String text) {
        if (infoText == null) {
            return;
        }

        infoText.setText(text);
    }

    /**
     * Cancels any pending hide, then hides the text, volume and brightness overlays; only the text
     * overlay fades out.
     */
    private void hideInfo() {
        handler.removeMessages(MSG_HIDE_INFO);
        if (infoView != null && infoView.getVisibility() == VISIBLE) {
            infoView.startAnimation(fadeOutAnimation);
            infoView.setVisibility(GONE);
        }
        if (volumeInfo != null && volumeInfo.getVisibility() == VISIBLE) {
            volumeInfo.setVisibility(GONE);
        }
        if (brightInfo != null && brightInfo.getVisibility() == VISIBLE) {
            brightInfo.setVisibility(GONE);
        }
    }

    /**
     * Only landscape and portrait recompute the gesture step sizes; other orientation values leave
     * them unchanged.
     */
    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gestureListener.updateLayoutSizes(newConfig.orientation);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * 设置视频播放的宽高比
     *
     * @param ratio
     */
    public void setVideoRatio(float ratio) {
        this.videoRatio = ratio;
    }

    /**
     * Arrays with fewer than two entries are ignored; the array is kept by reference.
     */
    public void setPlayPauseButtonDrawables(int[] resources) {
        if (resources == null || resources.length < 2) {
            return;
        }
        playPauseDrawables = resources;
    }

    public void setAdjustEnable(boolean adjustEnable) {
        this.adjustEnable = adjustEnable;
    }

    /**
     * There is no way back here: hideBarWhenHidden only ever goes from true to false.
     */
    public void setSeekBarNeverHide() {
        this.hideBarWhenHidden = false;
    }

    /**
     * Dropped if called before inflation, because controllerBar is still null.
     */
    public void setProcessUpdateListener(OnProcessUpdateListener listener) {
        if (controllerBar != null) {
            controllerBar.setProcessUpdateListener(listener);
        }
    }

    public void setControllerStatusListener(OnControllerStatusListener listener) {
        if (controllerBar != null) {
            controllerBar.setControllerStatusListener(listener);
        }
    }

    public BeiDianMediaControllerBar getControllerBar() {
        return controllerBar;
    }

    public interface OnHiddenListener {

        void onHidden();
    }

    public interface OnShownListener {

        void onShown();
    }

    /**
     * A Handler created without a Looper runs on the thread that built the view. Each message is
     * ignored once the view has been collected.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<BeiDianMediaControllerView> outerRef;

        public WeakHandler(BeiDianMediaControllerView outer) {
            outerRef = new WeakReference<>(outer);
        }

        @SuppressWarnings("checkstyle:emptyblock")
        @Override
        public void handleMessage(Message msg) {
            BeiDianMediaControllerView outer = outerRef.get();
            if (outer == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    long pos = outer.setProgress();
                    if (!outer.seeking && (outer.showing || !outer.hideBarWhenHidden)) {
                        // Lines the next tick up with the next whole second of playback: at
                        // position 12345 the delay is 1000 - 345 = 655 ms. The chain continues
                        // only while not seeking and while the bars show or never hide.
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), 1000L - pos % 1000L);
                    }
                    break;
                case MSG_SHOW_BAR:
                    // arg1 carries the hide timeout for show.
                    outer.show(msg.arg1);
                    break;

                case MSG_HIDE_BAR:
                    outer.hide();
                    break;

                case MSG_SHOW_INFO:
                    // arg1 is the overlay timeout. A String with MSG_ARG_SEEK selects the seek
                    // text, and an Integer percentage with MSG_ARG_VOL or MSG_ARG_BRIGHT selects
                    // the level bar.
                    if (msg.obj != null && msg.obj instanceof String && msg.arg2 == MSG_ARG_SEEK) {
                        outer.showInfoText(msg.arg1, (String) msg.obj);
                    }

                    if (msg.obj != null && msg.obj instanceof Integer
                            && (msg.arg2 == MSG_ARG_VOL || msg.arg2 == MSG_ARG_BRIGHT)) {
                        outer.showAdjustInfo(msg.arg1, msg.arg2, (Integer) msg.obj);
                    }

                    break;

                case MSG_UPDATE_INFO:
                    if (msg.obj != null && msg.obj instanceof String) {
                        outer.setInfoText((String) msg.obj);
                    }

                    break;

                case MSG_HIDE_INFO:
                    outer.hideInfo();
                    break;

                case MSG_HIDE_LOCK:
                    break;

                // Turns lock on; setLock then posts MSG_SHOW_LOCK.
                case MSG_LOCK:
                    outer.setLock(true);
                    break;
            }
        }
    }


    /**
     * Classifies each drag once per touch. It starts as ALLOW_NONE on down. The first vertical
     * step decides brightness (left third) or volume (right third), and otherwise a horizontal
     * step starts a seek when type is nonzero. After that, each change in the whole-step count
     * applies one unit.
     */
    private class GestureController extends GestureDetector.SimpleOnGestureListener {

        private static final int ALLOW_NONE = 0;
        private static final int ALLOW_RIGHT_VOL = 1;
        private static final int ALLOW_LEFT_BRIGHT = 2;
        /**
         * onTouchEvent checks it to commit a seek on finger up.
         */
        private static final int ALLOW_HORIZONTAL = 3;
        private int screenWidth, screenHeight, shortSide;
        private int verticalStep, horizontalStep;
        /**
         * Step count already applied in the current drag, so each new step is applied only once.
         */
        private int lastStep;
        private WindowManager.LayoutParams windowParams;

        /**
         * Uses the full real display size on API 19+ with an Activity context, otherwise display
         * metrics. For a 1080 x 1920 portrait screen: verticalStep = 1080 * 9 / 16 / 16 = 37 and
         * horizontalStep = 36. For 1920 x 1080 landscape: 67 and 64.
         */
        public GestureController() {
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= 19) {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();

                    display.getRealSize(size);
                    screenWidth = size.x;
                    screenHeight = size.y;
                }
            }
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
            if (screenHeight > screenWidth) {
                shortSide = screenWidth;
                verticalStep = screenWidth * 9 / 16 / 16;
                horizontalStep = screenWidth / 30;
            } else {
                shortSide = screenHeight;
                verticalStep = screenHeight / 16;
                horizontalStep = screenWidth / 30;
            }
        }

        /**
         * Seeds the window brightness from the system setting: 128 in automatic mode, otherwise
         * the stored 0..255 value, scaled to 0..1. If the lookup throws, -1 gives a value just
         * below 0, which the clamps in adjustByGesture bring back to 0.
         */
        public void loadBrightness() {
            if (!(context instanceof Activity)) {
                return;
            }
            windowParams = ((Activity) context).getWindow().getAttributes();

            int brightness = -1;

            try {
                if (Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    brightness = 128;
                } else {
                    brightness = Settings.System.getInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            windowParams.screenBrightness = brightness / 255f;
        }

        /**
         * In landscape the shortSide field takes the longer side, which onScroll uses for the left
         * and right thirds. On 1080 x 1920 that gives field 1920, verticalStep 67 and
         * horizontalStep 64. In portrait the vertical step is a sixteenth of the video height:
         * (int)(1080 * 0.5625) / 16 = 37.
         */
        public void updateLayoutSizes(int orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                shortSide = screenHeight > screenWidth ? screenHeight : screenWidth;
                int shortSide = screenHeight > screenWidth ? screenWidth : screenHeight;
                verticalStep = shortSide / 16;
                horizontalStep = this.shortSide / 30;
            } else {
                shortSide = screenHeight > screenWidth ? screenWidth : screenHeight;
                int shortSide = screenHeight > screenWidth ? screenWidth : screenHeight;
                verticalStep = (int) (shortSide * videoRatio) / 16;
                horizontalStep = this.shortSide / 30;
            }
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Stops parents from taking the drag. Returning true lets the detector report the
            // scroll and tap that follow.
            requestDisallowInterceptTouchEvent(true);
            gestureMode = ALLOW_NONE;
            lastStep = 0;
            return true;
        }

        /**
         * A tap without a drag toggles the bars.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            showMediaController();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!adjustEnable) {
                return false;
            }
            if (e1 == null || e2 == null) {
                return false;
            }

            // e1 is the down event, so steps count from where the touch began. For example, with
            // verticalStep 37, moving from y 500 to 420 gives 80 / 37 = 2.
            int nowStep = 0;

            switch (gestureMode) {
                case ALLOW_LEFT_BRIGHT:
                case ALLOW_RIGHT_VOL:
                    nowStep = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    break;

                case ALLOW_HORIZONTAL:
                    // Horizontal steps count double once seeking: an 90 px move with
                    // horizontalStep 36 gives 180 / 36 = 5.
                    nowStep = ((int) e2.getX() - (int) e1.getX()) * 2 / horizontalStep;
                    break;

                case ALLOW_NONE:
                    nowStep = ((int) e1.getY() - (int) e2.getY()) / verticalStep;

                    if (nowStep != 0) {
                        // The down x in view pixels is compared with thirds of shortSide. A
                        // vertical step in the middle third leaves the mode at ALLOW_NONE, so
                        // nothing is adjusted.
                        if (e1.getX() < shortSide / 3) {
                            gestureMode = ALLOW_LEFT_BRIGHT;
                        }

                        if (e1.getX() > shortSide * 2 / 3) {
                            gestureMode = ALLOW_RIGHT_VOL;
                        }

                        break;
                    }

                    nowStep = ((int) e2.getX() - (int) e1.getX()) / horizontalStep;

                    // Horizontal steps are checked only while no vertical step has been made; with
                    // type 0 the seek gesture never starts.
                    if (nowStep != 0 && type != 0) {
                        gestureMode = ALLOW_HORIZONTAL;
                        startSeek(mediaPlayer.getCurrentPosition());
                    }

                    break;

                default:
                    return true;
            }

            // Only the direction is applied: a jump from 0 to 2 steps in one event still moves by
            // one unit.
            if (nowStep != lastStep) {
                adjustByGesture(gestureMode, nowStep - lastStep < 0 ? -1 : 1);
                lastStep = nowStep;
            }

            return true;
        }

        /**
         * Volume moves one system step, raising or lowering without system UI, and is shown as a
         * percentage (7 of 15 gives 46). Brightness moves by 17/255, so 15 steps cover the range
         * from 0 to 1. Seeking moves 1000 ms, clamped to 0..duration.
         */
        private void adjustByGesture(int which, int what) {
            switch (which) {
                case ALLOW_RIGHT_VOL:
                    getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, what, 0);
                    int volRate = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    Message.obtain(handler, MSG_SHOW_INFO, hideTimeout, MSG_ARG_VOL, volRate).sendToTarget();
                    break;

                case ALLOW_LEFT_BRIGHT:
                    if (windowParams == null) {
                        loadBrightness();
                    }

                    windowParams.screenBrightness += what * 17f / 255;
                    windowParams.screenBrightness = windowParams.screenBrightness > 1 ? 1 : windowParams.screenBrightness;
                    windowParams.screenBrightness = windowParams.screenBrightness < 0 ? 0 : windowParams.screenBrightness;
                    ((Activity) context).getWindow().setAttributes(windowParams);
                    Message.obtain(handler, MSG_SHOW_INFO, hideTimeout, MSG_ARG_BRIGHT, (int) (windowParams.screenBrightness * 100)).sendToTarget();
                    break;

                case ALLOW_HORIZONTAL:
                    // For example 59500 + 1000 with a duration of 60000 is clamped to 60000 before
                    // the bar and text are updated.
                    seekPosition += what * 1000;
                    seekPosition = seekPosition >= 0 ? seekPosition : 0;
                    seekPosition = seekPosition > duration ? duration : seekPosition;
                    updateSeekPosition(seekPosition);
                    break;
            }
        }
    }

}
