/*
 * Draws overlay video controls over a player: a title bar, a progress bar, a play/pause button, a
 * buffering spinner and short-lived info panels. It also turns touch gestures into brightness,
 * volume and seek changes. Most visual changes go through a private Handler keyed by the MSG_*
 * codes: gestures and timeouts post messages, and the handler calls back into show, hide,
 * showInfo, showAdjustLevel and hideInfoPanels. The showing, seeking and buffering flags are
 * shared state. They decide both whether the play/pause button is visible and whether the
 * once-per-second progress loop keeps rescheduling itself. Views are bound in onFinishInflate, and
 * setMediaPlayer must follow before the view is shown, touched or seeked, because those paths call
 * into player.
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

public class MinebexMediaControllerView extends FrameLayout implements BaseMediaController {
    private static final String TAG = MinebexMediaControllerView.class.getSimpleName();

    /**
     * Height-to-width ratio of the portrait frame; 0.5625 is 9/16, so a 1080 px wide view is
     * measured 607 px tall.
     */
    public static final float VIDEO_RATIO = 0.5625f;

    /**
     * Handler message codes. The MSG_ARG_* values are not sent as messages; they travel in arg2 of
     * MSG_SHOW_INFO to choose which panel to show.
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
     * Gesture modes. onScroll picks one per touch stream and onDown resets it to GESTURE_NONE.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_VOLUME = 1;
    private static final int GESTURE_BRIGHTNESS = 2;
    private static final int GESTURE_SEEK = 3;

    /**
     * Delay before the bars auto-hide when show() is called without an explicit timeout.
     */
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    private final Context context;
    private final Handler handler;
    private final ControllerGestureListener gestureListener;
    private final GestureDetector gestureDetector;
    private final Animation fadeOutAnimation;

    // Views
    private View infoView;
    private TextView infoText;
    private ImageView infoImage;
    private RotationView bufferProgress;
    private RelativeLayout controllerFrame;

    // Volume
    private LinearLayout volInfo;
    private View volMaxRate;
    private View volCurrentRate;

    // Bright
    private LinearLayout brightInfo;
    private View brightMaxRate;
    private View brightCurrentRate;

    private boolean showing = false;
    /**
     * Duration in ms, cached from the player by setProgress. It stays zero until the first
     * progress tick, and seek-bar conversions and the seek-gesture clamp use this cached value.
     */
    private int duration;

    // gesture fields
    private int gestureMode;
    private int seekStart;      // start position of seek gesture
    private int seekPosition;   // target position of seek gesture

    // Title bar
    private MediaTitleBar titleBar;
    // Controller bar
    private MediaControllerBar controllerBar;
    // AudioManager
    private AudioManager audioManager;

    private ImageView playPauseButton;
    private MediaPlayerControl player;

    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;

    /**
     * Set by showBufferingPb; while true, updatePlayPauseButton hides the button unless it is
     * asked to be visible.
     */
    private boolean buffering;
    /**
     * While true, the progress loop stops rescheduling so that the ticker does not overwrite the
     * position being dragged.
     */
    private boolean seeking;

    // Whether to seek while dragging the seek bar, or to seek when stop dragging
    private boolean seekWhileDragging = false;

    /**
     * Set only in onConfigurationChanged; in landscape, onMeasure stops forcing the width and the
     * 9/16 height.
     */
    private boolean landscape;

    private boolean locked = false;

    /**
     * Zero means no width cap in onMeasure.
     */
    private int maxWidth = 0;
    /**
     * A nonzero value enables the horizontal seek gesture in onScroll; it is also forwarded to the
     * controller bar.
     */
    private int type = 0;

    /**
     * Stored as double but compared against the float constant in onMeasure;
     * setVideoRatio(VIDEO_RATIO) widens to the same double, so the default path is still taken.
     */
    private double videoRatio = VIDEO_RATIO;

    /**
     * Index 0 is shown while the player is not playing and index 1 while it is, as chosen in
     * setPauseButtonVisibility and the play-state listener.
     */
    private int[] playPauseDrawables = new int[]{
            R.drawable.btn_play,
            R.drawable.btn_stop
    };

    private OnButtonClickListener buttonClickListener;

    /**
     * When false, onScroll returns false, so swipe adjustments stop but a single tap still toggles
     * the controls.
     */
    private boolean adjustEnable = true;

    /**
     * hide() collapses the controller bar only while this is true. When it is false, the progress
     * loop also keeps running while the controls are hidden.
     */
    private boolean seekBarNeverHide = true;

    public MinebexMediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new ControllerHandler(this);
        gestureListener = new ControllerGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        // Skip loading the animation in the layout editor preview
        if (isInEditMode()) {
            // The field is final, so both branches must assign it; in edit mode it stays null.
            fadeOutAnimation = null;
            return;
        }
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
    }

    /**
     * Holds the view weakly so that delayed messages queued on the looper do not keep a detached
     * controller alive.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<MinebexMediaControllerView> viewRef;

        public ControllerHandler(MinebexMediaControllerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the view has been collected, so the message is dropped.
            final MinebexMediaControllerView view = viewRef.get();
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
                case MSG_SHOW_INFO:
                    // MSG_SHOW_INFO packs the auto-hide timeout in arg1 and the panel kind in
                    // arg2. A String payload with MSG_ARG_SEEK goes to the text panel, an Integer
                    // payload with VOL or BRIGHT goes to a level bar, and any other mix is
                    // ignored.
                    if (msg.obj != null && msg.obj instanceof String && msg.arg2 == MSG_ARG_SEEK) {
                        view.showInfo(msg.arg1, (String) msg.obj);
                    }
                    if (msg.obj != null && msg.obj instanceof Integer
                            && (msg.arg2 == MSG_ARG_VOL || msg.arg2 == MSG_ARG_BRIGHT)) {
                        view.showAdjustLevel(msg.arg1, msg.arg2, (Integer) msg.obj);
                    }
                    break;
                case MSG_UPDATE_INFO:
                    if (msg.obj != null && msg.obj instanceof String) {
                        view.setInfoText((String) msg.obj);
                    }
                    break;
                case MSG_HIDE_INFO:
                    view.hideInfoPanels();
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Reschedules so the next tick lands on a whole second of playback, e.g. pos
                    // 12345 gives a 655 ms delay, arriving near 13000. The loop ends when a seek
                    // starts, or when the controls hide while seekBarNeverHide is true.
                    pos = view.setProgress();
                    if (!view.seeking && (view.showing || !view.seekBarNeverHide)) {
                        msg = obtainMessage(MSG_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MSG_LOCK:
                    view.setLock(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Integer division drops the ms part and minutes are unbounded, e.g. 125000 gives "2:05" and
     * 3725000 gives "62:05".
     */
    private static String formatTime(int milliSec) {
        int totalSeconds = milliSec / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return String.format(Locale.US, "%01d:%02d", minutes, seconds);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The seek listener, the handler and the current type are handed to the bar here, because
        // setType may have run before inflation, when controllerBar was still null.
        controllerBar = findViewById(R.id.media_controller_bar);
        controllerBar.setSeekListener(seekBarListener);
        controllerBar.setHandler(handler);
        controllerBar.setType(type);

        titleBar = findViewById(R.id.media_title_bar);
        infoView = findViewById(R.id.media_info_view);
        infoText = findViewById(R.id.media_info_text_view);
        infoImage = findViewById(R.id.media_info_image_view);
        controllerFrame = findViewById(R.id.media_controller_frame);

        volInfo = findViewById(R.id.info_vol);
        volMaxRate = findViewById(R.id.vol_max_rate);
        volCurrentRate = findViewById(R.id.vol_current_rate);

        brightInfo = findViewById(R.id.info_bright);
        brightMaxRate = findViewById(R.id.bright_max_rate);
        brightCurrentRate = findViewById(R.id.bright_current_rate);

        playPauseButton = findViewById(R.id.media_play_pause_button);
        playPauseButton.setOnClickListener(playPauseClickListener);

        bufferProgress = findViewById(R.id.media_controller_buffer_pb);
        // These listeners fire from show() and hide(), so the play/pause button appears and
        // disappears with the bars; both read player, which must be set by then.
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
     * Makes the spinner view visible only; unlike showBufferingPb it does not start the animation
     * or set the buffering flag.
     */
    public void inflate() {
        if (!bufferProgress.isShown()) {
            bufferProgress.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores the type so onFinishInflate can forward it if the bar is not inflated yet.
     */
    public void setType(int type) {
        this.type = type;
        if (controllerBar != null) {
            controllerBar.setType(type);
        }
    }

    public void setTypeText(String type) {
        if (titleBar != null) {
            titleBar.setTypeText(type);
        }
    }

    /**
     * requestLayout makes onMeasure reapply the cap straight away.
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
     * Picks the drawable from the player's current state: playing gives index 1, otherwise index
     * 0.
     */
    public void setPauseButtonVisibility(boolean visible) {
        setPlayPauseState(visible, player.isPlaying() ? playPauseDrawables[1] : playPauseDrawables[0]);
    }

    private void setPlayPauseState(boolean visible, int resId) {
        updatePlayPauseButton(visible, resId, false);
    }

    /**
     * The button is hidden only when visible is false and the computed show flag is true, e.g.
     * controls hidden while playing with visible false gives GONE, but controls showing and paused
     * with no seek or buffering gives VISIBLE. visible true always gives VISIBLE.
     */
    private void updatePlayPauseButton(boolean visible, int resId, boolean showingProcessPb) {
        if (null == playPauseButton) return;
        playPauseButton.setImageResource(resId);
        boolean show = (!showing && (player.isPlaying() || showingProcessPb)) || seeking || buffering;
        playPauseButton.setVisibility(show && !visible ? GONE : VISIBLE);
    }

    /**
     * Toggles the bars on a tap, but only while the player reports a playback state; otherwise the
     * tap does nothing.
     */
    public void showMediaController() {
        if (player == null) {
            return;
        }
        if (player.isInPlaybackState()) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
    }

    /**
     * When false, onTouchEvent returns false at once, so touches fall through to views underneath.
     */
    boolean isConsume = true;

    public void setIsConsumeTouch(boolean isConsume) {
        this.isConsume = isConsume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isConsume) return false;
        if (player == null) {
            return super.onTouchEvent(event);
        }
        // ACTION_UP is handled before the detector because the detector has no callback for the
        // end of a scroll. This is where info panels are dismissed and a seek gesture is committed
        // at its last target.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            handler.sendEmptyMessage(MSG_HIDE_INFO);
            if (gestureMode == GESTURE_SEEK) {
                onSeekStop(seekPosition);
            }
        }
        // onDown returns true, so the detector claims the whole stream and later move events reach
        // onScroll.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Shows the bars with the default timeout but returns false, leaving the trackball event
        // unconsumed.
        show();
        return false;
    }

    /**
     * Shared by seek-bar drags and horizontal swipes. show(0) keeps the bars up with no auto-hide,
     * the seek info panel gets timeout 0 so it stays until the gesture ends, and pending progress
     * ticks are removed. When seekWhileDragging is true, music is muted until onSeekStop.
     */
    private void onSeekStart(int position) {
        seekStart = position;
        seekPosition = position;
        seeking = true;
        show(0);
        setPauseButtonVisibility(false);
        Message msg = Message.obtain(handler, MSG_SHOW_INFO, 0, MSG_ARG_SEEK, formatTime(position));
        msg.sendToTarget();
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (seekWhileDragging) {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    /**
     * The arrow rotation is computed from the new position compared with seekStart. The player is
     * sought here only when seekWhileDragging is true;
     * otherwise only the label and the bar move.
     */
    private void onSeekProgress(int position) {
        // show the arrow of seek direction
        infoImage.setRotation(position < seekStart ? 180 : 0);
        seekPosition = position;
        if (seekWhileDragging) {
            player.seekTo(position);
        }
        Message msg = Message.obtain(handler, MSG_UPDATE_INFO, formatTime(position));
        msg.sendToTarget();
        if (controllerBar != null) {
            controllerBar.setProgress(position, player.getBufferPercentage(), duration);
        }
    }

    /**
     * Commits the seek, or unmutes if the player was already sought while dragging. Pending
     * MSG_SHOW_INFO is removed before the panels hide so a queued message cannot bring them back.
     * seeking is cleared before the new progress tick, which would otherwise not reschedule.
     */
    private void onSeekStop(int position) {
        if (!seekWhileDragging) {
            player.seekTo(position);
        } else {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        DebugLog.d(TAG, "stopTracking:show");
        show();
        this.handler.removeMessages(MSG_SHOW_INFO);
        hideInfoPanels();
        setPauseButtonVisibility(true);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        seeking = false;
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * The seek bar is treated as a 0..1000 scale of the cached duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            onSeekStart(player.getCurrentPosition());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // The long cast keeps duration*progress from overflowing int, e.g. duration 3000000 at
            // progress 800 gives 2400000000 before dividing to 2400000 ms.
            onSeekProgress((int) (duration * (long) progress / 1000));

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekStop((int) (duration * (long) seekBar.getProgress() / 1000));
        }
    };

    /**
     * Fetched lazily from the view's context and reused afterwards.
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

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // controllerBar is dereferenced directly, so this must run after onFinishInflate. The
        // listener maps state 0 (idle) to a hidden button with drawable 0 and state 1 (playing) to
        // a visible button with drawable 1; other states leave the button unchanged.
        controllerBar.setMediaPlayer(player);
        this.player = player;
        player.addOnPlayStateChangedListener(new MediaPlayerControl.OnPlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case 0:
                        setPlayPauseState(false, playPauseDrawables[0]);
                        break;
                    case 1:
                        setPlayPauseState(true, playPauseDrawables[1]);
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
     * Refreshes the cached duration and returns the current position, which the progress loop uses
     * to align its next tick.
     */
    public long setProgress() {
        duration = player.getDuration();
        controllerBar.setProgress();
        return player.getCurrentPosition();
    }

    /**
     * Clears the lock, sends the hide-lock message and shows the bars with the default timeout.
     */
    private View.OnClickListener lockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setLock(false);
            handler.sendEmptyMessage(MSG_HIDE_LOCK);
            show();
        }
    };

    /**
     * Records the lock flag and posts the matching show-lock or hide-lock message through the
     * handler.
     */
    public void setLock(boolean lock) {
        locked = lock;
        handler.sendEmptyMessage(lock ? MSG_SHOW_LOCK : MSG_HIDE_LOCK);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // controllerBar and titleBar are used without null checks, so this needs an inflated
        // layout.
        controllerBar.setEnabled(enabled);
        titleBar.setEnabled(enabled);
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
    }

    /**
     * Also sets the buffering flag that updatePlayPauseButton reads. When buffering ends, the
     * button comes back only if the bars are showing.
     */
    public void showBufferingPb(boolean visible) {
        buffering = visible;
        if (buffering) {
            bufferProgress.setVisibility(VISIBLE);
            bufferProgress.start();
            setPauseButtonVisibility(false);
        } else {
            bufferProgress.setVisibility(GONE);
            bufferProgress.stop();
            setPauseButtonVisibility(isShowing());
        }
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        // true restores normal system bars and clears the frame padding. false on API 19+ picks
        // layout-only flags while the controls show, or adds hide and immersive-sticky flags to
        // the current ones while they are hidden. Below 19, false leaves the system UI untouched.
        super.setFitsSystemWindows(fitSystemWindows);
        if (fitSystemWindows) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
            controllerFrame.setPadding(0, 0, 0, 0);
        } else if (Build.VERSION.SDK_INT >= 19) {
            if (showing) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                setSystemUiVisibility(getSystemUiVisibility()
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Portrait example with maxWidth 0 and width 1080: height becomes 607. With videoRatio 0.75
     * the second branch gives 810 instead. In landscape with a custom ratio, the height still uses
     * 9/16 of the width, e.g. 1920 gives 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightSpec = heightMeasureSpec;
        if (maxWidth != 0) {
            max = Math.min(maxWidth, max);
            if (!landscape) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            }
        }
        if (!landscape) {
            heightSpec = MeasureSpec.makeMeasureSpec((int) (max * VIDEO_RATIO), MeasureSpec.EXACTLY);
        }
        double ratio = videoRatio;
        if (ratio != VIDEO_RATIO) {
            max = landscape ? (int) (max * VIDEO_RATIO) : (int) (max * ratio);
            heightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (player == null) {
            return;
        }
        hide();
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFitsSystemWindows(!landscape);
        if (!landscape) {
            setLock(false);
            handler.sendEmptyMessage(MSG_HIDE_LOCK);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        setPauseButtonVisibility(!landscape);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Runs the show work only on the hidden-to-shown transition, but always resets the auto-hide
     * timer. A timeout of 0 cancels auto-hide, as used during seeks.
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
            if (volInfo != null) {
                volInfo.setVisibility(GONE);
            }
            if (brightInfo != null) {
                brightInfo.setVisibility(GONE);
            }
            showing = true;
            if (shownListener != null) {
                shownListener.onShown();
            }
            // Restarts the progress loop, which may have stopped while hidden.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        handler.removeMessages(MSG_HIDE_BAR);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_BAR, timeout);
        }
    }

    /**
     * On API 19+ without fitsSystemWindows, content is laid out behind the system bars while they
     * are shown; otherwise plain visible flags are used.
     */
    public void showSystemUi() {
        if (Build.VERSION.SDK_INT >= 19 && !getFitsSystemWindows()) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void hide() {
        // The pending auto-hide is cancelled even when already hidden, so a stale MSG_HIDE_BAR
        // cannot fire later.
        handler.removeMessages(MSG_HIDE_BAR);
        if (showing) {
            hideSystemUi();
            if (controllerBar != null) {
                if (seekBarNeverHide) {
                    controllerBar.hide();
                }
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
     * ORs the hide flags into the current ones on API 19+ when not fitting system windows;
     * immersive-sticky lets a swipe bring the bars back briefly.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19 && !getFitsSystemWindows()) {
            setSystemUiVisibility(getSystemUiVisibility()
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * The text is updated even when infoView is missing. Any earlier hide timer is cancelled, and
     * a timeout of 0 leaves the panel up until hideInfoPanels.
     */
    private void showInfo(int timeout, String text) {
        if (null == infoText) return;
        infoText.setText(text);
        if (null == infoView) return;
        if (infoView.getVisibility() != VISIBLE) {
            infoView.setVisibility(VISIBLE);
        }
        handler.removeMessages(MSG_HIDE_INFO);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, timeout);
        }
    }

    /**
     * The level is clamped to 0..100 and scales the inner bar's height, e.g. a max bar of 200 px
     * at level 46 gives 92 px. The bar reads getHeight(), so a layout must already have happened.
     */
    private void showAdjustLevel(int timeout, int type, int level) {
        switch (type) {
            case MSG_ARG_VOL:
                if (null == volInfo) return;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) volCurrentRate.getLayoutParams();
                params.height = volMaxRate.getHeight() * Math.max(Math.min(level, 100), 0) / 100;
                volCurrentRate.setLayoutParams(params);
                if (volInfo.getVisibility() != VISIBLE) {
                    volInfo.setVisibility(VISIBLE);
                }
                break;
            case MSG_ARG_BRIGHT:
                if (null == brightInfo) return;
                params = (FrameLayout.LayoutParams) brightCurrentRate.getLayoutParams();
                params.height = brightMaxRate.getHeight() * Math.max(Math.min(level, 100), 0) / 100;
                brightCurrentRate.setLayoutParams(params);
                if (brightInfo.getVisibility() != VISIBLE) {
                    brightInfo.setVisibility(VISIBLE);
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

    private void setInfoText(String text) {
        if (null == infoText) return;
        infoText.setText(text);
    }

    /**
     * Cancels any pending hide first so a delayed message does not run after a manual dismissal.
     * Only infoView fades out; the level panels are simply set to GONE.
     */
    private void hideInfoPanels() {
        handler.removeMessages(MSG_HIDE_INFO);
        if (infoView != null && infoView.getVisibility() == VISIBLE) {
            infoView.startAnimation(fadeOutAnimation);
            infoView.setVisibility(GONE);
        }
        if (volInfo != null && volInfo.getVisibility() == VISIBLE) {
            volInfo.setVisibility(GONE);
        }
        if (brightInfo != null && brightInfo.getVisibility() == VISIBLE) {
            brightInfo.setVisibility(GONE);
        }
    }

    public static interface OnShownListener {
        void onShown();
    }

    public static interface OnHiddenListener {
        void onHidden();
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gestureListener.updateSizes(newConfig.orientation);
        }
    }

    /**
     * Converts scrolls into gesture steps using pixel sizes derived from the screen. It shares
     * gestureMode, seekStart and seekPosition with the enclosing view.
     */
    private class ControllerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int screenWidth;
        private int screenHeight;

        /**
         * Width of the touch area, split into a brightness zone (left third)
         * and a volume zone (right third)
         */
        private int zoneWidth;

        /**
         * Pixels of vertical travel per volume or brightness step, and of horizontal travel per
         * seek step before onScroll's doubling.
         */
        private int verticalStep;
        private int horizontalStep;
        /**
         * Step count reached earlier in the current stream, so only changes trigger adjustments.
         */
        private int lastScrollStep;
        /**
         * Window attributes loaded on the first brightness gesture and kept, so later steps build
         * on the last value.
         */
        private WindowManager.LayoutParams windowParams;

        /**
         * Prefers the real display size on API 19+ with an Activity, falling back to display
         * metrics. Portrait 1080x1920 gives zoneWidth 1080, verticalStep 1080*9/16/16 = 37 and
         * horizontalStep 36. Landscape 1920x1080 gives zoneWidth 1080, verticalStep 67 and
         * horizontalStep 64.
         */
        public ControllerGestureListener() {
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= 19) {
                    Point screenSize = new Point();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(screenSize);
                    screenWidth = screenSize.x;
                    screenHeight = screenSize.y;
                }
            }
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
            if (screenHeight > screenWidth) {
                zoneWidth = screenWidth;
                // video size ratio is unknown, use 9 / 16 instead
                verticalStep = screenWidth * 9 / 16 / 16;
                horizontalStep = screenWidth / 30;
            } else {
                zoneWidth = screenHeight;
                verticalStep = screenHeight / 16;
                horizontalStep = screenWidth / 30;
            }
        }

        /**
         * Seeds the window brightness from the system setting; automatic mode uses 128, giving
         * about 0.502. If the setting is missing, brightness stays -1, so the starting value is
         * negative until adjustLevel clamps it.
         */
        public void loadBrightness() {
            if (!(context instanceof Activity)) {
                return;
            }
            windowParams = ((Activity) context).getWindow().getAttributes();
            int brightness = -1;
            try {
                int bright_mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                if (bright_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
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
         * Swaps the stored sizes so width is the longer side in landscape and the shorter in
         * portrait. Unlike the constructor, the portrait vertical step follows videoRatio, e.g.
         * 1080 at 0.5625 gives 607/16 = 37.
         */
        public void updateSizes(int orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int temp = screenHeight > screenWidth ? screenHeight : screenWidth;
                screenHeight = screenHeight > screenWidth ? screenWidth : screenHeight;
                screenWidth = temp;
                zoneWidth = screenWidth;
                verticalStep = screenHeight / 16;
                horizontalStep = screenWidth / 30;
            } else {
                int temp = screenHeight > screenWidth ? screenWidth : screenHeight;
                screenHeight = screenHeight > screenWidth ? screenHeight : screenWidth;
                screenWidth = temp;
                zoneWidth = screenWidth;
                int height = (int) (zoneWidth * videoRatio);
                verticalStep = height / 16;
                horizontalStep = screenWidth / 30;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            requestDisallowInterceptTouchEvent(true);
            gestureMode = GESTURE_NONE;
            lastScrollStep = 0;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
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
            int scrollStep;
            switch (gestureMode) {
                case GESTURE_NONE:
                    // A vertical step in the left third of zoneWidth picks brightness and one in
                    // the right third picks volume, e.g. with zoneWidth 1080, x < 360 or x > 720.
                    // In the middle the mode stays NONE, but lastScrollStep still advances.
                    // Horizontal seek is considered only when there is no vertical step and type
                    // is nonzero.
                    scrollStep = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    if (scrollStep != 0) {
                        if (e1.getX() < zoneWidth / 3) {
                            gestureMode = GESTURE_BRIGHTNESS;
                        }
                        if (e1.getX() > zoneWidth * 2 / 3) {
                            gestureMode = GESTURE_VOLUME;
                        }
                    } else {
                        scrollStep = ((int) e2.getX() - (int) e1.getX()) / horizontalStep;
                        if (scrollStep != 0 && type != 0) {
                            gestureMode = GESTURE_SEEK;
                            onSeekStart(player.getCurrentPosition());
                        }
                    }
                    break;
                case GESTURE_VOLUME:
                case GESTURE_BRIGHTNESS:
                    scrollStep = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    break;
                case GESTURE_SEEK:
                    // Doubling makes each seek step take half of horizontalStep, e.g. 36 px gives
                    // a step every 18 px.
                    scrollStep = ((int) e2.getX() - (int) e1.getX()) * 2 / horizontalStep;
                    break;
                default:
                    return true;
            }
            // Only the sign of the change is passed on, so one event that crosses several steps
            // moves the level by a single unit.
            if (scrollStep != lastScrollStep) {
                int direction = scrollStep - lastScrollStep < 0 ? -1 : 1;
                adjustLevel(gestureMode, direction);
                lastScrollStep = scrollStep;
            }
            return true;
        }

        /**
         * Applies one unit in the given direction. Volume uses the stream's own step; brightness
         * moves by 17/255 and is clamped to 0..1; seek moves by 1000 ms and is clamped to
         * 0..duration.
         */
        private void adjustLevel(int mode, int step) {
            switch (mode) {
                // move up to increase
                case GESTURE_VOLUME:
                    getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
                    // Scaled to a percentage with integer math, e.g. volume 7 of 15 gives 46.
                    int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)
                            * 100 / getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    Message msg = Message.obtain(
                            handler, MSG_SHOW_INFO, DEFAULT_TIMEOUT_MS, MSG_ARG_VOL, volume);
                    msg.sendToTarget();
                    break;
                case GESTURE_BRIGHTNESS:
                    if (windowParams == null) {
                        loadBrightness();
                    }
                    // Example: 0.5 plus one step gives about 0.567, shown as level 56.
                    windowParams.screenBrightness += (float) step * 17 / 255;
                    windowParams.screenBrightness = windowParams.screenBrightness > 1 ? 1 : windowParams.screenBrightness;
                    windowParams.screenBrightness = windowParams.screenBrightness < 0 ? 0 : windowParams.screenBrightness;
                    ((Activity) context).getWindow().setAttributes(windowParams);
                    msg = Message.obtain(
                            handler, MSG_SHOW_INFO, DEFAULT_TIMEOUT_MS, MSG_ARG_BRIGHT, (int) (windowParams.screenBrightness * 100));
                    msg.sendToTarget();
                    break;
                // move right to increase
                case GESTURE_SEEK:
                    // Example: seekPosition 5000 with duration 5500 and one step right gives 6000,
                    // clamped to 5500.
                    seekPosition += step * 1000;
                    seekPosition = seekPosition >= 0 ? seekPosition : 0;
                    seekPosition = seekPosition > duration ? duration : seekPosition;
                    onSeekProgress(seekPosition);
                    break;
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        this.buttonClickListener = l;
    }

    /**
     * Starting forces the button's hidden state with drawable 1 through the showingProcessPb flag;
     * pausing shows it with drawable 0. The optional listener is told which branch ran.
     */
    private View.OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!player.isPlaying()) {
                player.start();
                updatePlayPauseButton(false, playPauseDrawables[1], true);
                if (buttonClickListener != null) {
                    buttonClickListener.onFirstButtonClick();
                }
            } else {
                player.pause();
                setPlayPauseState(true, playPauseDrawables[0]);
                if (buttonClickListener != null) {
                    buttonClickListener.onSecondButtonClick();
                }
            }
        }
    };

    /**
     * No layout is requested, so the new ratio applies at the next measure pass.
     */
    public void setVideoRatio(float ratio) {
        this.videoRatio = ratio;
    }

    /**
     * Arrays with fewer than two entries are ignored, because both indexes are read.
     */
    public void setPlayPauseButtonDrawables(int[] resIds) {
        if (resIds != null && resIds.length >= 2) {
            playPauseDrawables = resIds;
        }
    }

    public void setAdjustEnable(boolean enable) {
        adjustEnable = enable;
    }

    //设置控制条一直显示
    public void setSeekBarNeverHide() {
        // Clearing the flag makes hide() leave the controller bar in place and keeps the progress
        // loop running while the controls are hidden.
        seekBarNeverHide = false;
    }

    /**
     * Forwarded only once the bar is inflated; calls made before onFinishInflate are dropped.
     */
    public void setProcessUpdateListener(OnProcessUpdateListener processUpdateListener) {
        if (controllerBar != null) {
            controllerBar.setProcessUpdateListener(processUpdateListener);
        }
    }

    /**
     * As above, this is dropped if the controller bar is not yet bound.
     */
    public void setControllerStatusListener(OnControllerStatusListener listener) {
        if (controllerBar != null) {
            controllerBar.setControllerStatusListener(listener);
        }
    }
}
