/*
 * Overlays playback controls on a video view: a seek bar and title bar that appear and disappear
 * together, a play/pause button, a buffering spinner, and short-lived info panels for seek time,
 * volume and brightness. One Handler drives the timing: show() schedules a delayed hide message,
 * and a progress message reschedules itself about once a second while the controls are visible.
 * Touches pass through a GestureDetector whose listener turns taps into show/hide and drags into
 * brightness (left third), volume (right third) or seeking (horizontal, only when type is
 * non-zero). Seek-bar drags and seek gestures share startSeek, updateSeek and stopSeek, which must
 * run in that order. setMediaPlayer must be called after inflation and before any show, hide or
 * touch handling, since those paths read the player.
 */
package com.valsaro.android.hbvideoplayer.media;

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

import com.valsaro.android.hbvideoplayer.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class CustomMediaControllerView extends FrameLayout implements BaseMediaController {

    private static final String LOG_TAG;

    static {
        LOG_TAG = "CustomMediaControllerView";
    }

    /**
     * Handler message codes; the MSG_ARG_* values travel in arg2 of MSG_SHOW_INFO to say which
     * panel the payload is for.
     */
    public static final int MSG_SHOW_BAR = 0;
    public static final int MSG_HIDE_BAR = 1;
    public static final int MSG_SHOW_INFO = 2;
    public static final int MSG_UPDATE_INFO = 3;
    public static final int MSG_HIDE_INFO = 4;
    public static final int MSG_UPDATE_PROGRESS = 5;
    public static final int MSG_ARG_VOL = 6;
    public static final int MSG_ARG_BRIGHT = 7;
    public static final int MSG_ARG_SEEK = 8;
    public static final int MSG_SHOW_LOCK = 9;
    public static final int MSG_HIDE_LOCK = 10;
    public static final int MSG_LOCK = 11;

    /**
     * Gesture mode is chosen by the first scroll step of a touch and reset to SCROLL_NONE on every
     * down event.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_VOLUME = 1;
    private static final int SCROLL_BRIGHTNESS = 2;
    private static final int SCROLL_SEEK = 3;

    /**
     * Milliseconds before show() hides the controls again on its own.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Height-to-width ratio used when measuring in portrait, e.g. 1080 px wide gives (int)(1080 *
     * 0.5625) = 607 px high.
     */
    public static final float VIDEO_RATIO = 0.5625f;

    private final Context context;
    private final Handler handler;

    private MediaPlayerControl mediaPlayer;
    private OnCustomViewListener customViewListener;
    private AudioManager audioManager;

    private MediaControllerBar controllerBar;
    private MediaTitleBar titleBar;
    private View infoView;
    private TextView infoText;
    private ImageView infoImage;
    private ImageView playPauseButton;
    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;

    private LinearLayout volumeInfo;
    private View volMaxRate;
    private View volCurrentRate;
    private LinearLayout brightInfo;
    private View brightMaxRate;
    private View brightCurrentRate;
    private RelativeLayout controllerFrame;


    private boolean locked = false;
    /**
     * When true, the player follows every seek step and the music stream is muted for the length
     * of the seek; when false, only stopSeek moves the player.
     */
    private boolean seekRealtime = false;
    private boolean showing = false;
    /**
     * Zero means no width cap in onMeasure.
     */
    private int maxWidth = 0;
    /**
     * True from startSeek until stopSeek; while set, the progress loop stops rescheduling and the
     * play/pause button stays hidden unless forced visible. seekStart and seekTarget are positions
     * in milliseconds.
     */
    private boolean seeking;
    private int seekStart;
    private int seekTarget;
    private int scrollMode;
    /**
     * Passed on to the controller bar; horizontal seek gestures only start when this is non-zero.
     */
    private int type = 0;
    private double videoRatio = VIDEO_RATIO;
    /**
     * Index 0 is shown while the player is not playing, index 1 while it is playing.
     */
    private int[] playPauseDrawables = new int[]{R.drawable.btn_play, R.drawable.btn_stop};

    private final GestureListener gestureListener;
    private final GestureDetector gestureDetector;
    private final Animation fadeOut;
    /**
     * Cached by setProgress(); it stays 0 until the first progress update, so seek positions
     * computed before then come out as 0.
     */
    private int duration;
    private boolean isLandscape;
    /**
     * adjustEnabled gates drag gestures, tabEnabled gates taps and every play/pause button update,
     * and seekBarHideable false keeps the seek bar on screen and the progress loop running while
     * the rest is hidden.
     */
    private boolean adjustEnabled = true;
    private boolean tabEnabled = true;
    private boolean seekBarHideable = true;
    private boolean seekBarEnabled = true;
    private boolean titleBarEnabled = true; //标题栏
    private RotationView bufferingView;
    private boolean buffering;
    private OnButtonClickListener buttonClickListener;

    /**
     * Creates the handler and gesture detector before inflation, so the gesture listener measures
     * the screen from the constructor's context at this point. In layout preview the fade
     * animation is not loaded and stays null.
     */
    public CustomMediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new MessageHandler(this);
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        if (isInEditMode()) {
            fadeOut = null; // 预览直接忽略附加属性
        } else {
            fadeOut = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
        }
    }

    /**
     * Converts milliseconds to minutes:seconds without wrapping hours, e.g. 125000 gives "2:05"
     * and 3725000 gives "62:05".
     */
    private static String formatTime(int time) {
        int seconds = time / 1000 % 60;
        int minutes = time / 1000 / 60;
        return String.format(Locale.US, "%01d:%02d", minutes, seconds);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up once after inflation; controllerBar and playPauseButton are used
        // without null checks, so the layout needs both ids.
        controllerBar = (MediaControllerBar) findViewById(R.id.media_controller_bar);
        controllerBar.setSeekListener(seekBarListener);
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

        bufferingView = (RotationView) findViewById(R.id.media_controller_buffer_pb);
        // 播放暂停按钮随控制器一起显示和隐藏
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
     * Only makes the buffering spinner visible; unlike showBufferingPb it neither starts its
     * animation nor sets the buffering flag.
     */
    public void inflate() {
        if (!bufferingView.isShown()) {
            bufferingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Set the view type.
     */
    public void setType(int type) {
        // Stored so that onFinishInflate can apply a type set before inflation.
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
     * Set the max width.
     */
    public void setMaxWidth(int maxWidth) {
        // requestLayout makes onMeasure apply the new cap on the next pass.
        this.maxWidth = maxWidth;
        requestLayout();
    }


    /**
     * Register a callback to be invoked when the full screen button is clicked.
     *
     * @param listener The callback that will be run
     */
    public void setFullScreenButtonListener(OnClickListener listener) {
        if (controllerBar != null) {
            controllerBar.setFullScreenButtonListener(listener);
        }
    }

    /**
     * Show or hide the pause button.
     */
    public void setPauseButtonVisibility(boolean visible) {
        // The image follows the current play state: the stop image while playing, the play image
        // otherwise. This reads mediaPlayer, and the shown/hidden listeners call it, so show() and
        // hide() also need setMediaPlayer first.
        setPlayPauseImage(visible, mediaPlayer.isPlaying() ? playPauseDrawables[1] : playPauseDrawables[0]);
    }

    private void setPlayPauseImage(boolean visible, int drawableId) {
        updatePlayPauseButton(visible, drawableId, false);
    }

    /**
     * The button is VISIBLE when visible is true, or when (controls are showing, or the player is
     * paused and forceShow is false) and no seek or buffering is in progress. For example, a
     * paused player keeps the button visible even after the controls hide, while a seek in
     * progress hides it unless visible is true.
     */
    private void updatePlayPauseButton(boolean visible, int drawableId, boolean forceShow) {
        if (!tabEnabled) return;
        if (null != playPauseButton) {
            playPauseButton.setImageResource(drawableId);
            boolean isGone = (showing || (!mediaPlayer.isPlaying() && !forceShow)) && !seeking && !buffering;
            playPauseButton.setVisibility(isGone || visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggle the controller visibility.
     */
    public void showMediaController() {
        // Toggles only while the player reports a playback state; otherwise taps are ignored.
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
     * When false, onTouchEvent returns false at once, so touches fall through to views behind this
     * one.
     */
    boolean isConsume = true;

    public void setIsConsumeTouch(boolean isConsume) {
        this.isConsume = isConsume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isConsume) {
            return false;
        }
        if (mediaPlayer == null) {
            return super.onTouchEvent(event);
        }
        // GestureDetector has no callback for the end of a scroll, so the finger lift is handled
        // here: it hides the info panels and commits a drag seek. scrollMode is not cleared here;
        // the next onDown resets it.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            handler.sendEmptyMessage(MSG_HIDE_INFO);
            if (scrollMode == SCROLL_SEEK) {
                stopSeek(seekTarget);
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Returning false leaves the trackball event unconsumed after showing the controls for the
        // default timeout.
        show();
        return false;
    }


    /**
     * Records the start point, then show(0) keeps the controls up with no auto-hide for the whole
     * drag.
     */
    private void startSeek(int progressInMillis) {
        seekStart = progressInMillis;
        seekTarget = progressInMillis;

        // Update variables.
        seeking = true;
        show(0);

        setPauseButtonVisibility(false);
        // arg1 = 0 means the seek text panel has no hide timeout; arg2 = MSG_ARG_SEEK routes the
        // String to showInfoText.
        Message.obtain(handler, MSG_SHOW_INFO, 0, MSG_ARG_SEEK, formatTime(progressInMillis)).sendToTarget();
        // Stops progress polling so the player's position does not overwrite the bar while the
        // user drags.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        // Mute audio if jumping in realtime.
        if (seekRealtime) {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void updateSeek(int progressInMillis) {
        // The arrow is rotated 180 degrees when the new target is behind the start point.
        infoImage.setRotation(progressInMillis < seekStart ? 180 : 0);
        seekTarget = progressInMillis;
        if (seekRealtime) {
            mediaPlayer.seekTo(progressInMillis);
        }
        Message.obtain(handler, MSG_UPDATE_INFO, formatTime(progressInMillis)).sendToTarget();
        // Update elapsed text view.
        if (controllerBar != null) {
            // Moves the bar to the dragged position so the elapsed time follows the finger rather
            // than the player.
            controllerBar.setProgress(progressInMillis, mediaPlayer.getBufferPercentage(), duration);
        }
    }

    /**
     * Seeks (or unmutes, in realtime mode), restarts the default hide timer, clears info panels
     * and brings back the button, and only then restarts the progress loop.
     */
    private void stopSeek(int progressInMillis) {

        if (!seekRealtime) {
            mediaPlayer.seekTo(progressInMillis);
        } else {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        DebugLog.d(LOG_TAG, "stopTracking:show");
        show();
        handler.removeMessages(MSG_SHOW_INFO);
        clearInfoViews();
        setPauseButtonVisibility(true);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        // Must be cleared before the progress message is handled, because the handler only
        // reschedules progress updates while no seek is in progress.
        seeking = false;
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Returns the controller visibility.
     */
    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Register the controller with a media player.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // controllerBar must already be inflated. A new state listener is added on every call, so
        // calling this twice registers two.
        controllerBar.setMediaPlayer(player);
        this.mediaPlayer = player;
        mediaPlayer.addOnPlayStateChangedListener(new MediaPlayerControl.OnPlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(int state) {
                // State 0 (idle) sets the first drawable without forcing the button visible;
                // state 1 (playing) forces it visible with the second drawable. Other states change
                // nothing.
                switch (state) {
                    case 0:
                        setPlayPauseImage(false, playPauseDrawables[0]);
                        break;
                    case 1:
                        setPlayPauseImage(true, playPauseDrawables[1]);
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
     * Update progress of the controller bar.
     *
     * @return The current play position in millisecond.
     */
    public long setProgress() {
        // Refreshes the cached duration that the seek arithmetic relies on before updating the
        // bar.
        duration = mediaPlayer.getDuration();
        controllerBar.setProgress();
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Get the duration of media file.
     *
     * @return The duration in millisecond.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Get the current play position of the media.
     *
     * @return The position in millisecond.
     */
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void setLock(boolean lock) {
        this.locked = lock;
        handler.sendEmptyMessage(lock ? MSG_SHOW_LOCK : MSG_HIDE_LOCK);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // controllerBar and titleBar are used without null checks, so this only works after
        // inflation.
        controllerBar.setEnabled(enabled);
        titleBar.setEnabled(enabled);
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
    }

    /**
     * Set whether to show buffer progressbar
     */
    public void showBufferingPb(boolean show) {
        // The flag is set before the visibility update so updatePlayPauseButton sees the new
        // buffering state; when buffering ends, the button comes back forced only if the controls
        // are showing.
        buffering = show;
        if (show) {
            bufferingView.setVisibility(VISIBLE);
            bufferingView.start();
            setPauseButtonVisibility(false);
        } else {
            bufferingView.setVisibility(GONE);
            bufferingView.stop();
            setPauseButtonVisibility(isShowing());
        }
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);

        // 适配系统窗口时恢复系统UI，否则按控制器显隐设置沉浸式
        if (fitSystemWindows) {
            // Restores normal system bars and removes any padding on the controller frame.
            setSystemUiVisibility(0);
            controllerFrame.setPadding(0, 0, 0, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Keeps content laid out under the bars while the controls show, and hides the bars in
            // immersive-sticky mode while they are hidden, matching showSystemUi and hideSystemUi.
            if (showing) {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                setSystemUiVisibility(getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: with width 1080 and maxWidth 720 in portrait, the width spec becomes exactly
        // 720 and the height spec 405. In landscape the cap only feeds the ratio height below and
        // the width spec stays as given.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (maxWidth != 0) {
            width = Math.min(maxWidth, width);
            if (!isLandscape) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        if (!isLandscape) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * VIDEO_RATIO), MeasureSpec.EXACTLY);
        }
        // A custom ratio applies only in portrait, e.g. 0.75 with width 1080 gives 810; in
        // landscape it falls back to the 9:16 height.
        if (videoRatio != VIDEO_RATIO) {
            heightMeasureSpec = isLandscape ? MeasureSpec.makeMeasureSpec((int) (width * VIDEO_RATIO), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec((int) (width * videoRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mediaPlayer == null) {
            return;
        }
        // Hides first so the system-UI flags set by setFitsSystemWindows match the hidden state,
        // then leaves lock mode when returning to portrait.
        hide();

        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        setFitsSystemWindows(!isLandscape);

        if (!isLandscape) {
            setLock(false);
            handler.sendEmptyMessage(MSG_HIDE_LOCK);
        }

        // Posted rather than called directly, so show() runs from the message queue after this
        // method and the super call have returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        setPauseButtonVisibility(!isLandscape);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hide the controller programmatically.
     */
    @Override
    public void hide() {
        // Cancels any pending auto-hide; the rest runs only when the controls are currently
        // showing.
        handler.removeMessages(MSG_HIDE_BAR);
        if (showing) {
            hideSystemUi();
            // The seek bar hides only when it is both hideable and enabled; otherwise it stays on
            // screen with the progress loop running.
            if (controllerBar != null && seekBarHideable && seekBarEnabled) {
                controllerBar.hide();
            }
            if (titleBar != null && titleBarEnabled) {
                titleBar.hide();
            }
            // showing is cleared before the listeners run, because the hidden listener's button
            // update reads it.
            showing = false;
            if (hiddenListener != null) {
                hiddenListener.onHidden();
            }
            if (customViewListener != null) {
                customViewListener.onHidden();
            }
        }
    }

    /**
     * Show the controller programmatically.
     */
    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        // Views and listeners change only on the hidden-to-shown transition; the volume and
        // brightness panels are hidden so they do not overlap the bars.
        if (!showing) {
            showSystemUi();
            if (controllerBar != null && seekBarEnabled) {
                controllerBar.show();
            }
            if (titleBar != null && titleBarEnabled) {
                titleBar.show();
            }
            if (volumeInfo != null) {
                volumeInfo.setVisibility(View.GONE);
            }

            if (brightInfo != null) {
                brightInfo.setVisibility(View.GONE);
            }


            // Set before the listeners, because the shown listener's button update reads showing.
            showing = true;
            if (shownListener != null) {
                shownListener.onShown();
            }
            if (customViewListener != null) {
                customViewListener.onShown();
            }
            // Starts the progress loop; the handler keeps it going while the controls stay
            // visible.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        // Every call restarts the hide timer, so repeated show() calls extend visibility; a
        // timeout of 0 keeps the controls until hide() is called.
        handler.removeMessages(MSG_HIDE_BAR);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_BAR, timeout);
        }

    }

    /**
     * 显示系统UI
     */
    public void showSystemUi() {
        // On KitKat and later, when not fitting system windows, content is laid out under the
        // status and navigation bars without hiding them; otherwise all flags are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !getFitsSystemWindows()) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            setSystemUiVisibility(0);
        }
    }

    public void hideSystemUi() {
        // Adds immersive-sticky full screen to the existing flags, so the bars stay hidden until
        // the user swipes them back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !getFitsSystemWindows()) {
            setSystemUiVisibility(getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            setSystemUiVisibility(0);
        }
    }

    /**
     * Holds the view weakly, so delayed messages still queued do not keep the view alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<CustomMediaControllerView> viewRef;

        public MessageHandler(CustomMediaControllerView controllerView) {
            viewRef = new WeakReference<CustomMediaControllerView>(controllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomMediaControllerView view = viewRef.get();
            if (view == null) {
                return;
            }

            long pos;
            switch (msg.what) {
                case MSG_SHOW_BAR:
                    view.show(msg.arg1);
                    break;
                case MSG_HIDE_BAR:
                    view.hide();
                    break;
                case MSG_HIDE_INFO:
                    view.clearInfoViews();
                    break;
                case MSG_SHOW_INFO:
                    // A String payload with MSG_ARG_SEEK goes to the text panel, an Integer with
                    // MSG_ARG_VOL or MSG_ARG_BRIGHT goes to the matching level bar, and arg1 is
                    // the panel timeout in milliseconds.
                    if (msg.obj != null && msg.obj instanceof String && msg.arg2 == MSG_ARG_SEEK) {
                        view.showInfoText(msg.arg1, (String) msg.obj);
                    }
                    if (msg.obj != null && msg.obj instanceof Integer
                            && (msg.arg2 == MSG_ARG_VOL || msg.arg2 == MSG_ARG_BRIGHT)) {
                        view.showAdjustBar(msg.arg1, msg.arg2, (Integer) msg.obj);
                    }
                    break;
                case MSG_UPDATE_INFO:
                    if (msg.obj != null && msg.obj instanceof String) {
                        view.setInfoText((String) msg.obj);
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    pos = view.setProgress();
                    // Keep updating only while shown (or the seek bar never hides) and the user is not sliding.
                    if (!view.seeking && (view.showing || !view.seekBarHideable)) {
                        // Schedules the next update for the next whole second of playback, e.g.
                        // position 12345 ms waits 1000 - 345 = 655 ms.
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), 1000 - pos % 1000);
                    }
                    break;
                case MSG_LOCK:
                    view.setLock(true);
                default:
                    break;
            }
        }
    }

    /**
     * Sets the text even when the panel view is absent. A timeout of 0 leaves the panel up until
     * clearInfoViews runs.
     */
    private void showInfoText(int timeout, String info) {
        if (infoText == null) {
            return;
        }
        infoText.setText(info);
        if (infoView == null) {
            return;
        }
        if (infoView.getVisibility() != View.VISIBLE) {
            infoView.setVisibility(View.VISIBLE);
        }

        handler.removeMessages(MSG_HIDE_INFO);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, timeout);
        }
    }

    private void showAdjustBar(int timeout, int type, int value) {
        switch (type) {
            case MSG_ARG_VOL:
                if (volumeInfo == null) {
                    return;
                }
                // The cast needs the rate views' parent to produce FrameLayout layout params.
                FrameLayout.LayoutParams volLp = (LayoutParams) volCurrentRate.getLayoutParams();
                // The filled bar height is the full bar height scaled by value clamped to 0..100,
                // e.g. 200 px and 46 gives 92 px. A full bar not yet laid out has height 0, so the
                // fill is 0.
                volLp.height = volMaxRate.getHeight() * Math.max(Math.min(value, 100), 0) / 100;
                volCurrentRate.setLayoutParams(volLp);
                if (volumeInfo.getVisibility() != View.VISIBLE) {
                    volumeInfo.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_ARG_BRIGHT:
                if (brightInfo == null) {
                    return;
                }
                FrameLayout.LayoutParams brightLp = (LayoutParams) brightCurrentRate.getLayoutParams();
                brightLp.height = brightMaxRate.getHeight() * Math.max(Math.min(value, 100), 0) / 100;
                brightCurrentRate.setLayoutParams(brightLp);
                if (brightInfo.getVisibility() != View.VISIBLE) {
                    brightInfo.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
        // Any earlier hide timer is replaced by this panel's timeout.
        handler.removeMessages(MSG_HIDE_INFO);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, timeout);
        }
    }


    private void setInfoText(String info) {
        if (infoText == null) {
            return;
        }
        infoText.setText(info);
    }

    /**
     * Cancels the pending hide, fades out the seek text panel, and hides the level panels without
     * animation.
     */
    private void clearInfoViews() {
        handler.removeMessages(MSG_HIDE_INFO);
        if (infoView != null && infoView.getVisibility() == View.VISIBLE) {
            infoView.startAnimation(fadeOut);
            infoView.setVisibility(View.GONE);
        }
        if (volumeInfo != null && volumeInfo.getVisibility() == View.VISIBLE) {
            volumeInfo.setVisibility(View.GONE);
        }
        if (brightInfo != null && brightInfo.getVisibility() == View.VISIBLE) {
            brightInfo.setVisibility(View.GONE);
        }

    }


    /**
     * Seek bar progress runs on a 0..1000 scale and is mapped to milliseconds with the cached
     * duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startSeek(mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }

            // The long cast avoids int overflow, e.g. a 3-hour duration of 10,800,000 ms times
            // 1000 exceeds the int range; with 200000 ms and progress 250 the target is 50000 ms.
            updateSeek((int) (duration * (long) progress / 1000L));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            stopSeek((int) (duration * (long) seekBar.getProgress() / 1000L));
        }
    };
    private final OnClickListener unlockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setLock(false);
            handler.sendEmptyMessage(MSG_HIDE_LOCK);
            show();
        }
    };


    /**
     * Toggles playback and notifies the first callback on start and the second on pause.
     */
    private final OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                // forceShow keeps the button visible after start only while the controls are
                // showing and no seek or buffering is in progress; otherwise it hides.
                updatePlayPauseButton(false, playPauseDrawables[1], true);
                if (null != buttonClickListener) {
                    buttonClickListener.onFirstButtonClick();
                }
            } else {
                mediaPlayer.pause();
                setPlayPauseImage(true, playPauseDrawables[0]);
                if (null != buttonClickListener) {
                    buttonClickListener.onSecondButtonClick();
                }
            }
        }
    };

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
        // Other orientation values leave the gesture step sizes unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gestureListener.updateSizes(newConfig.orientation);
        }
    }

    /**
     * Turns gesture distances into discrete steps: verticalStep pixels per volume or brightness
     * step, horizontalStep pixels per seek step, with viewWidth dividing the left, middle and
     * right thirds.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private int screenWidth;
        private int screenHeight;

        private WindowManager.LayoutParams windowParams;
        private int viewWidth;
        private int verticalStep;
        private int horizontalStep;

        private int lastDelta;

        public GestureListener() {
            DisplayMetrics dm;
            // On API 19 and later the real display size, including system bars, is used; the
            // fallback below covers other contexts and zero sizes.
            if (context instanceof Activity && Build.VERSION.SDK_INT >= 19) {
                Point p = new Point();
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getRealSize(p);
                screenWidth = p.x;
                screenHeight = p.y;
            }

            if (screenHeight == 0 || screenWidth == 0) {
                dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }

            // Portrait 1080x2340 gives viewWidth 1080, verticalStep (int)(1080*9/16/16) = 37 and
            // horizontalStep 36. Landscape 2340x1080 gives viewWidth 2340, verticalStep 67 and
            // horizontalStep 78.
            if (screenHeight > screenWidth) {
                double dd = screenWidth;
                viewWidth = screenWidth;
                verticalStep = (int) (dd * 9 / 16 / 16);
                horizontalStep = screenWidth / 30;
            } else {
                double dd = screenHeight;
                viewWidth = screenWidth;
                verticalStep = (int) (dd / 16);
                horizontalStep = screenWidth / 30;
            }

        }

        /**
         * Reads the window attributes once and seeds screenBrightness from the system setting
         * scaled from 0..255 to 0..1; automatic mode starts at 128, about 0.50. A missing setting
         * leaves brightness at -1.
         */
        public void initBrightness() {
            if (!(context instanceof Activity)) {
                return;
            }
            windowParams = ((Activity) context).getWindow().getAttributes();
            int brightness = -1;
            try {
                int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

                if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == mode) {
                    // 自动模式下OPPO R7不支持SCREEN_BRIGHTNESS，这里修正为中级亮度，下次调节时系统调节可生效
                    brightness = 128;
                } else {
                    brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            windowParams.screenBrightness = brightness / 255f;
        }

        /**
         * Uses the size captured in the constructor; it never remeasures. Example for 1080x2340:
         * landscape gives viewWidth 2340, verticalStep 67 and horizontalStep 78; portrait gives
         * viewWidth 1080, verticalStep (int)(1080*videoRatio/16) = 37 and horizontalStep 36.
         */
        public void updateSizes(int orientation) {

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewWidth = screenHeight > screenWidth ? screenHeight : screenWidth;
                double dd = screenHeight > screenWidth ? screenWidth : screenHeight;
                verticalStep = (int) (dd / 16);
            } else {
                viewWidth = screenHeight > screenWidth ? screenWidth : screenHeight;
                double dd = screenHeight > screenWidth ? screenWidth : screenHeight;
                dd = dd * videoRatio;
                verticalStep = (int) (dd / 16);
            }
            horizontalStep = viewWidth / 30;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Stops parents such as scroll containers from taking over the drag, and resets
            // per-gesture state so each touch picks its own mode.
            requestDisallowInterceptTouchEvent(true);
            scrollMode = SCROLL_NONE;
            lastDelta = 0;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns true even when taps are disabled, so the tap is still consumed.
            if (!tabEnabled) {
                return true;
            }
            showMediaController();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!adjustEnabled) {
                return false;
            }

            if (e1 == null || e2 == null) {
                return false;
            }
            int delta; // Number of steps moved since the scroll started.
            switch (scrollMode) {
                case SCROLL_NONE:
                    // Start scrolling.
                    delta = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    if (delta != 0) { // Vertically.
                        // Left side is brightness.
                        if (e1.getX() < viewWidth / 3) {
                            scrollMode = SCROLL_BRIGHTNESS;
                        }
                        // Right side is volume.
                        if (e1.getX() > viewWidth * 2 / 3) {
                            scrollMode = SCROLL_VOLUME;
                        }
                    } else { // Horizontally.
                        // Checked only when there is no vertical step yet; seeking also requires a
                        // non-zero type.
                        delta = ((int) e2.getX() - (int) e1.getX()) / horizontalStep;
                        if (delta != 0 && type != 0) {
                            scrollMode = SCROLL_SEEK;
                            startSeek(mediaPlayer.getCurrentPosition());
                        }
                    }
                    break;
                case SCROLL_BRIGHTNESS:
                case SCROLL_VOLUME:
                    delta = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    break;
                case SCROLL_SEEK:
                    // Seek steps count twice as fast as the detection step, e.g. 90 px right with
                    // horizontalStep 36 gives 5 steps.
                    delta = ((int) e2.getX() - (int) e1.getX()) * 2 / horizontalStep;
                    break;
                default:
                    return true;
            }

            // Applies one unit per change in the step count, in the direction of the change,
            // however many steps the finger crossed since the last callback.
            if (delta != lastDelta) {
                adjustByScroll(scrollMode, delta - lastDelta < 0 ? -1 : 1);
                lastDelta = delta;
            }
            return true;
        }

        /**
         * Applies one +1 or -1 step to the active setting and posts the resulting level to the
         * info panels.
         */
        private void adjustByScroll(int mode, int step) {
            if (mode == SCROLL_VOLUME) {
                // A step of 1 or -1 equals AudioManager.ADJUST_RAISE or ADJUST_LOWER; flags 0
                // suppresses the system volume UI.
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
                // Converts the volume to a percentage, e.g. 7 of 15 gives 46, shown for 3000 ms.
                int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                        / getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Message.obtain(handler, MSG_SHOW_INFO, 3000, MSG_ARG_VOL, volume).sendToTarget();

            } else if (mode == SCROLL_BRIGHTNESS) {
                if (windowParams == null)
                    initBrightness();
                // Brightness can only be adjusted on an Activity window.
                if (windowParams == null) {
                    return;
                }

                // Each step moves brightness by 17/255, about 0.067, clamped to 0..1; from 0.50
                // one step up gives about 0.567, shown as 56.
                windowParams.screenBrightness += step * 17f / 255f;
                windowParams.screenBrightness = windowParams.screenBrightness > 1.0f ? 1.0f : windowParams.screenBrightness;
                windowParams.screenBrightness = windowParams.screenBrightness < 0.0f ? 0.0f : windowParams.screenBrightness;
                ((Activity) context).getWindow().setAttributes(windowParams);
                int brightness = (int) (windowParams.screenBrightness * 100);
                Message.obtain(handler, MSG_SHOW_INFO, 3000, MSG_ARG_BRIGHT, brightness).sendToTarget();
            } else if (mode == SCROLL_SEEK) {
                // Each step moves the target by one second, clamped to 0..duration, so a zero
                // duration pins it to 0.
                seekTarget += step * 1000; // 1 second for each step.
                // Limit seek position.
                seekTarget = seekTarget >= 0 ? seekTarget : 0;
                seekTarget = seekTarget > duration ? duration : seekTarget;
                updateSeek(seekTarget);
            }
        }
    }

    /**
     * Lets the host follow controller show and hide transitions; the private listeners below
     * handle the play/pause button.
     */
    public interface OnCustomViewListener {
        public void onShown();

        public void onHidden();
    }

    private interface OnHiddenListener {
        void onHidden();
    }

    private interface OnShownListener {
        void onShown();
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setOnCustomViewListener(OnCustomViewListener listener) {
        customViewListener = listener;
    }

    /**
     * Read by onMeasure on the next layout pass and by updateSizes on the next configuration
     * change; it does not request a layout by itself.
     */
    public void setVideoRatio(float ratio) {
        videoRatio = ratio;
    }

    /**
     * Arrays with fewer than two entries are ignored, keeping the current drawables.
     */
    public void setPlayPauseButtonDrawables(int[] drawables) {
        if (drawables != null && drawables.length >= 2) {
            playPauseDrawables = drawables;
        }
    }

    public void videoStartPlay() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void videoPausePlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void setAdjustEnable(boolean enabled) {
        adjustEnabled = enabled;
    }

    /**
     * After this, show() no longer shows the controller bar and hide() no longer hides it.
     */
    public void dissableSeekBar() {
        seekBarEnabled = false;
    }

    /**
     * Disables tap toggling and every play/pause button update.
     */
    public void dissableAllTab() {
        tabEnabled = false;
    }

    public void dissableTitleBar() {
        titleBarEnabled = false;
    }

    /**
     * 设置seekBar不被隐藏，一直显示
     */
    public void setSeekBarNeverHide() {
        seekBarHideable = false;
    }

    /**
     * Has no effect before inflation, since the controller bar is not yet looked up.
     */
    public void setProcessUpdateListener(OnProcessUpdateListener processUpdateListener) {
        if (controllerBar != null) {
            controllerBar.setProcessUpdateListener(processUpdateListener);
        }
    }

    public void setControllerStatusListener(OnControllerStatusListener listener) {
        if (controllerBar != null) {
            controllerBar.setControllerStatusListener(listener);
        }
    }

}
