/*
 * Bottom playback bar that holds two inflated layouts, one for landscape and one for portrait. It
 * shows only the layout that matches the current orientation and rebinds that layout's buttons,
 * seek bar and time labels each time it refreshes. A MediaPlayerControl supplies position,
 * duration and buffer figures and receives play, pause and ratio changes. Timing lives outside the
 * bar: an injected Handler receives numbered messages from key presses and clicks, and the owner
 * calls setProgress repeatedly. Show and hide animate the bar and report changes to an optional
 * status listener.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbvideoplayer.R;

import java.util.Locale;

/**
 * 播放控制条，依附于底部
 */
public class MediaControllerBar extends FrameLayout {

    /**
     * Delay sent as arg1 with message code 0 whenever user interaction is reported to the handler.
     */
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * Most methods skip their player work while this is null, but the ratio button click reads it
     * directly, so that button works only after a player is set.
     */
    private MediaPlayerControl mediaPlayer;
    /**
     * Tracks the animated visibility so listener callbacks and animations fire only on a real
     * transition.
     */
    private boolean showing;
    private ImageView fullScreenButton;
    /**
     * Uses a 0 to 1000 scale once bound, so both playback and buffer progress are in thousandths.
     */
    private SeekBar progressBar;
    private TextView totalTimeView, currentTimeView;
    /**
     * Receives every outgoing message code, and each send is skipped while it is null.
     */
    private Handler handler;
    /**
     * Optional replacement for the built-in full-screen behaviour, read only when views are bound.
     */
    private View.OnClickListener fullScreenListener;
    private ImageView lockButton, ratioButton;

    /**
     * Both are looked up in onFinishInflate and must exist, since updateControllerBar uses them
     * without null checks.
     */
    private RelativeLayout landscapeBar, portraitBar;//横竖屏两套layout
    /**
     * Stays UNDEFINED until the first refresh derives it from the display rotation; after that
     * only configuration changes update it.
     */
    private int orientationMode = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Zero hides the seek bar and both time labels; any other value shows them.
     */
    private int type;
    private static final String logTag = MediaControllerBar.class.getSimpleName();
    private OnProcessUpdateListener processUpdateListener;
    private OnControllerStatusListener controllerStatusListener;

    public MediaControllerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProcessUpdateListener(OnProcessUpdateListener processUpdateListener) {
        this.processUpdateListener = processUpdateListener;
    }

    public void setControllerStatusListener(OnControllerStatusListener controllerStatusListener) {
        this.controllerStatusListener = controllerStatusListener;
    }

    /**
     * Drops the milliseconds and shows hours only when nonzero, e.g. 3725000 gives t=3725, h=1,
     * m=2, s=5, so "01:02:05", while 65000 gives "01:05"; Locale.US keeps the digits ASCII.
     */
    private static String formatTime(long msec) {
        int t = (int) (msec / 1000);
        int s = t % 60;
        int m = (t / 60) % 60;
        int h = t / 3600;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Children exist only from here on, so the first layout choice and binding happen now and not
     * in the constructor.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // 横屏UI
        landscapeBar = findViewById(R.id.media_controller_bar_landscape);
        // 竖屏UI
        portraitBar = findViewById(R.id.media_controller_bar_portrait);

        updateControllerBar();
    }

    /**
     * Points the control fields at the given bar's children and attaches listeners, so after a
     * layout switch every field refers to the visible layout. Because type and fullScreenListener
     * are read at this moment, changing them takes effect only at the next updateControllerBar.
     */
    private void bindViews(View bar) {
        fullScreenButton = bar.findViewById(R.id.media_controller_full_screen);
        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
            // A custom full-screen listener takes precedence over the built-in toggle.
            fullScreenButton.setOnClickListener(fullScreenListener == null ? fullScreenClickListener : fullScreenListener);
        }

        lockButton = bar.findViewById(R.id.media_controller_bar_lock);
        if (lockButton != null) {
            lockButton.setOnClickListener(lockClickListener);
        }
        ratioButton = bar.findViewById(R.id.media_controller_bar_ratio);
        if (ratioButton != null) {
            ratioButton.setOnClickListener(ratioClickListener);
        }

        // 进度与时间仅在 type 非 0 时显示
        progressBar = bar.findViewById(R.id.media_controller_seekbar);
        if (progressBar != null) {
            progressBar.setVisibility(type != 0 ? View.VISIBLE : View.GONE);
            progressBar.setOnSeekBarChangeListener(seekBarListener);
            progressBar.setThumbOffset(10);
            // A max of 1000 matches the per-mille values computed in setProgress and the percent
            // times 10 in setBuffer.
            progressBar.setMax(1000);
        }
        totalTimeView = bar.findViewById(R.id.media_controller_time_total);
        if (totalTimeView != null) {
            totalTimeView.setVisibility(type != 0 ? View.VISIBLE : View.GONE);
        }
        currentTimeView = bar.findViewById(R.id.media_controller_time_current);
        if (currentTimeView != null) {
            currentTimeView.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Refreshes the layout so the bar matches the current orientation as soon as a player is
     * attached.
     */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;

        updateControllerBar();
    }

    /**
     * Listener, focus and slide-in animation run only when the bar was hidden. The layout refresh
     * always runs, so calling show while visible still rebinds views and picks up a changed type
     * or orientation.
     */
    public void show() {
        if (!showing) {
            if (controllerStatusListener != null) {
                controllerStatusListener.onControllerShown();
            }

            if (fullScreenButton != null) {
                fullScreenButton.requestFocus();
            }

            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_flip_in_from_bottom));
            setVisibility(VISIBLE);
            showing = true;
        }

        updateControllerBar();
    }

    public void hide() {
        if (showing) {
            if (controllerStatusListener != null) {
                controllerStatusListener.onControllerHidden();
            }

            try {
                if (handler != null) {
                    // Cancels any queued message with code 5 on the shared handler before hiding.
                    handler.removeMessages(5);
                }

                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_flip_out_to_bottom));
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.d(logTag, "MedimaController already removed");
            }

            showing = false;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads position, duration and buffer from the player, pushes them to the bar and the progress
     * listener, and returns the position in milliseconds, or 0 when no player is set.
     */
    public long setProgress() {
        if (mediaPlayer == null) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        setProgress(position, mediaPlayer.getBufferPercentage(), duration);
        if (processUpdateListener != null) {
            processUpdateListener.onProcessUpdate(position, duration);
        }
        return position;
    }

    /**
     * @param position       当前播放位置
     * @param bufferingRatio 缓冲进度
     * @param duration       总时长
     */
    public void setProgress(int position, int bufferingRatio, int duration) {
        // With a non-positive duration the seek bar position is left unchanged to avoid dividing
        // by zero, but the buffer and both labels are still updated.
        if (progressBar != null) {
            if (duration > 0) {
                // The long multiply keeps large positions from overflowing int, e.g. position
                // 30000 of duration 120000 gives 1000 * 30000 / 120000 = 250.
                progressBar.setProgress((int) (1000L * position / duration));
            }
            setBuffer(bufferingRatio);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
    }

    /**
     * Expects a percentage from 0 to 100, e.g. 45 becomes secondary progress 450 on the 0 to 1000
     * scale.
     */
    public void setBuffer(int percent) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(percent * 10);
        }
    }

    /**
     * Play/pause-style keys with no repeat toggle playback and are consumed. Stop pauses if
     * playing and is always consumed. Any other key first sends message code 0 with the hide delay
     * and then continues normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                togglePlayPause();
            }
            if (handler != null) {
                Message.obtain(handler, 0, HIDE_DELAY_MS, 0).sendToTarget();
            }

            if (fullScreenButton != null) {
                fullScreenButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return true;
        } else if (handler != null) {
            Message.obtain(handler, 0, HIDE_DELAY_MS, 0).sendToTarget();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing when no player is set.
     */
    private void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Changes only the controls of the currently bound layout; the hidden layout's controls keep
     * their own state, which is why onConfigurationChanged re-enables them after rebinding.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        if (lockButton != null) {
            lockButton.setEnabled(enabled);
        }
        if (ratioButton != null) {
            ratioButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Kept apart from the listener attached to the seek bar, so it can be replaced at any time
     * without rebinding views.
     */
    public void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }

    /**
     * Picks the layout for the current orientation, shows it, hides the other and rebinds every
     * control field to it; it must run after onFinishInflate.
     */
    public void updateControllerBar() {

        if (orientationMode == Configuration.ORIENTATION_UNDEFINED) {
            final WindowManager window = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Display rotations 1 and 3 are the quarter turns and map to landscape; 0, 2 and any
            // other value map to portrait.
            switch (window.getDefaultDisplay().getRotation()) {
                case 1: {
                    orientationMode = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                }
                case 2: {
                    orientationMode = Configuration.ORIENTATION_PORTRAIT;
                    break;
                }
                case 3: {
                    orientationMode = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                }
                case 0:
                default: {
                    orientationMode = Configuration.ORIENTATION_PORTRAIT;
                    break;
                }
            }
        }
        boolean landscape = orientationMode == Configuration.ORIENTATION_LANDSCAPE;

        portraitBar.setVisibility(!landscape ? VISIBLE : GONE);
        landscapeBar.setVisibility(!landscape ? GONE : VISIBLE);

        bindViews(landscape ? landscapeBar : portraitBar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the reported orientation is UNDEFINED, updateControllerBar falls back to the display
        // rotation again.
        this.orientationMode = newConfig.orientation;
        updateControllerBar();
        // Freshly bound controls start in the layout's enabled state, so they are re-enabled here
        // when the player is already in a playback state.
        if (mediaPlayer != null && mediaPlayer.isInPlaybackState()) {
            setEnabled(true);
        }
    }

    /**
     * External receiver of seek bar events; seekBarListener forwards to it and drops events while
     * it is null.
     */
    private SeekBar.OnSeekBarChangeListener seekListener;

    /**
     * Takes effect only at the next rebind, such as show, setMediaPlayer or a configuration
     * change.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Like setType, this applies only when views are next bound.
     */
    public void setFullScreenButtonListener(OnClickListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    /**
     * In landscape it goes back through the activity; otherwise it requests landscape orientation.
     * The cast requires the view's context to be a FragmentActivity.
     */
    private View.OnClickListener fullScreenClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                        ((FragmentActivity) getContext()).onBackPressed();
                    } else {
                        ((FragmentActivity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            };
    /**
     * Sends code 11 and then code 1, in that order; without a handler the click has no effect.
     */
    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                Message.obtain(handler, 11, 0, 0).sendToTarget();
                Message.obtain(handler, 1, 0, 0).sendToTarget();
            }
        }
    };
    /**
     * Cycles the player's ratio 0, then 4, then 5, then back to 0, and any other current value
     * restarts at 0. The button icon changes at each step, e.g. a current ratio of 4 sets 5 and
     * the 4_3 icon. Every click ends by sending code 0 with the hide delay.
     */
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ratio = mediaPlayer.getCustomRatio();
            switch (ratio) {
                case 0:
                    mediaPlayer.setRatio(4);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_controller_16_9_ratio_button));
                    break;
                case 4:
                    mediaPlayer.setRatio(5);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_controller_4_3_ratio_button));
                    break;
                default:
                    mediaPlayer.setRatio(0);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_controller_default_ratio_button));
            }
            if (handler != null) {
                Message.obtain(handler, 0, HIDE_DELAY_MS, 0).sendToTarget();
            }
        }
    };

    /**
     * The only listener attached to the seek bar; it forwards each callback so seekListener can
     * change without rebinding.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(bar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (seekListener != null) {
                seekListener.onProgressChanged(bar, progress, fromuser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(bar);
            }
        }
    };
}
