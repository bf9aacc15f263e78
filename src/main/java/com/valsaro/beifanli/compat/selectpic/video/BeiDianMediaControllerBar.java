/*
 * A FrameLayout holding two child controller bars, one for portrait and one for landscape, which
 * shows the bar that matches the current orientation and wires that bar's buttons, seek bar and
 * time labels to a MediaPlayerControl. Each updateControllerBar call re-binds the widget fields to
 * the visible bar's child views, so the fields always point into the active bar. Clicks and key
 * presses act on the player directly and also post integer messages to a Handler supplied by the
 * host. Callers push progress in through setProgress, and show and hide animate visibility and
 * notify the status listener. onFinishInflate must have found both bars before updateControllerBar
 * runs, because that method dereferences them without null checks.
 */
package com.valsaro.beifanli.compat.selectpic.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbvideoplayer.media.MediaPlayerControl;
import com.valsaro.android.hbvideoplayer.media.OnControllerStatusListener;
import com.valsaro.android.hbvideoplayer.media.OnProcessUpdateListener;
import com.valsaro.beifanli.compat.R;

import java.util.Formatter;
import java.util.Locale;

public class BeiDianMediaControllerBar extends FrameLayout {

    /**
     * Starting value of hideTimeout, which is sent as arg1 of handler message 0 after
     * interactions.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final String TAG = BeiDianMediaControllerBar.class.getSimpleName();

    /**
     * Supplied by the host through setHandler; every message this view produces goes here. When it
     * is null, clicks still act on the player but no message is sent.
     */
    private Handler handler;

    private MediaPlayerControl mediaPlayer;

    /**
     * Both bars are found in onFinishInflate and only one is visible at a time; the widget fields
     * below belong to that one.
     */
    private View portraitBar, landscapeBar;
    private ImageView lockButton;
    private ImageView ratioButton;
    private View.OnClickListener fullScreenButtonListener;
    private ImageView fullScreenButton;
    private ImageView soundSwitchButton;

    private SeekBar seekBar;
    private TextView totalTimeView, currentTimeView;

    private OnControllerStatusListener controllerStatusListener;

    /**
     * Only non-negative values replace it in updateBarHideTimeOut, so zero is accepted.
     */
    private int hideTimeout = DEFAULT_TIMEOUT;

    /**
     * Starts false whatever the initial visibility, so the first show() always animates and
     * notifies the listener. Repeated show or hide calls then do neither.
     */
    private boolean showing;

    /**
     * While UNDEFINED, the next updateControllerBar derives the orientation from the display
     * rotation and stores it.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Zero hides the seek bar and both time labels when the next bind runs; any other value shows
     * them.
     */
    private int barType = 0;

    public int getOrientation() {
        return orientation;
    }

    /**
     * Only stores the value; the visible bar changes when updateControllerBar next runs.
     */
    public void setOrientation(int mOrientation) {
        this.orientation = mOrientation;
    }

    /**
     * Also applied to the button already bound. A later rebind reads the field again, so the other
     * bar's button gets it too.
     */
    public void setSoundSwitchClickListener(OnClickListener soundSwitchClickListener) {
        this.soundSwitchClickListener = soundSwitchClickListener;
        if (soundSwitchButton != null) {
            soundSwitchButton.setOnClickListener(soundSwitchClickListener);
        }
    }

    private OnClickListener soundSwitchClickListener;

    public void setProcessUpdateListener(OnProcessUpdateListener processUpdateListener) {
        this.processUpdateListener = processUpdateListener;
    }

    private OnProcessUpdateListener processUpdateListener;

    public BeiDianMediaControllerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControllerStatusListener(OnControllerStatusListener l) {
        controllerStatusListener = l;
    }

    public void updateBarHideTimeOut(int time) {
        ///控制bar的hide时间
        if (time >= 0) {
            hideTimeout = time;
        }
    }

    public static final int STATE_SOUND_SWITCH_BTN_ON = 1;
    public static final int STATE_SOUND_SWITCH_BTN_OFF = 2;

    private int soundSwitchState = STATE_SOUND_SWITCH_BTN_ON;

    /**
     * Values other than the two constants leave the icon unchanged.
     */
    public void updateSoundSwitchBtnState(int state) {
        if (state == STATE_SOUND_SWITCH_BTN_ON || state == STATE_SOUND_SWITCH_BTN_OFF) {
            soundSwitchState = state;
        }
        if (soundSwitchButton == null) {
            return;
        }
        switch (state) {
            case STATE_SOUND_SWITCH_BTN_OFF:
                soundSwitchButton.setImageResource(R.drawable.ic_pdt_video_sound_off_nocircle);
                break;
            case STATE_SOUND_SWITCH_BTN_ON:
                soundSwitchButton.setImageResource(R.drawable.ic_pdt_video_sound_on_nocircle);
                break;
        }
    }

    public void updateFullScreenBtnState(boolean isFullScreen){
        if(fullScreenButton == null){
            return;
        }
        if (isFullScreen){
            fullScreenButton.setImageResource(R.drawable.ic_video_suofang2);
        }else{
            fullScreenButton.setImageResource(R.drawable.ic_video_suofang);
        }
    }

    /**
     * Truncates to whole seconds and adds an hours field only when it is non-zero. Example:
     * 3,725,000 ms gives 3725 s, i.e. 1 h, 2 min, 5 s, shown as "01:02:05"; 125,000 ms gives
     * "02:05".
     */
    private static String formatTime(long timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.US);
        int totalSeconds = (int)(timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours   = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ?
                formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Both bars must be found here before updateControllerBar dereferences them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        portraitBar = findViewById(R.id.container_ctrl_bar_portrait);
        landscapeBar = findViewById(R.id.media_controller_bar_landscape);
        updateControllerBar();
    }

    /**
     * Looks up each control inside the given bar, so both layouts can reuse the same ids; a
     * missing id leaves its field null, and later calls skip null fields. Listeners are picked at
     * bind time, so a full-screen listener set afterwards applies only from the next bind.
     */
    private void bindControllerViews(View controllerBar) {
        fullScreenButton = (ImageView) controllerBar.findViewById(R.id.media_controller_full_screen);
        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
            fullScreenButton.setOnClickListener(fullScreenButtonListener == null
                    ? defaultFullScreenListener : fullScreenButtonListener);
        }

        lockButton = (ImageView) controllerBar.findViewById(R.id.media_controller_bar_lock);
        if (lockButton != null) {
            lockButton.setOnClickListener(lockClickListener);
        }

        ratioButton = (ImageView) controllerBar.findViewById(R.id.media_controller_bar_ratio);
        if (ratioButton != null) {
            ratioButton.setOnClickListener(ratioClickListener);
        }

        soundSwitchButton = (ImageView) controllerBar.findViewById(R.id.media_ctrl_sound_switcher);
        // With no sound listener set yet, the button keeps its layout icon and gets no click
        // handler.
        if (soundSwitchButton != null && soundSwitchClickListener != null) {
            updateSoundSwitchBtnState(soundSwitchState);
            soundSwitchButton.setOnClickListener(soundSwitchClickListener);
        }
        seekBar = (SeekBar) controllerBar.findViewById(R.id.media_controller_seekbar);
        if (seekBar != null) {
            seekBar.setVisibility(barType == 0 ? View.GONE : View.VISIBLE);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // A max of 1000 makes progress a per-mille of the duration; setProgress and setBuffer
            // both scale to it.
            seekBar.setThumbOffset(10);
            seekBar.setMax(1000);
        }

        totalTimeView = (TextView) controllerBar.findViewById(R.id.media_controller_time_total);
        if (totalTimeView != null) {
            totalTimeView.setVisibility(barType == 0 ? View.GONE : View.VISIBLE);
        }

        currentTimeView = (TextView) controllerBar.findViewById(R.id.media_controller_time_current);
        if (this.currentTimeView != null) {
            currentTimeView.setVisibility(barType == 0 ? View.GONE : View.VISIBLE);
        }

    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        updateControllerBar();
    }

    /**
     * The listener and animation fire only on the hidden-to-shown change, but the bar is rebound
     * on every call, which picks up a changed orientation or type.
     */
    public void show() {
        if (!showing) {
            if(controllerStatusListener != null){
                controllerStatusListener.onControllerShown();
            }
            if (null != fullScreenButton) {
                fullScreenButton.requestFocus();
            }
            this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_flip_in_from_bottom));
            setVisibility(VISIBLE);
            showing = true;
        }
        updateControllerBar();

    }

    /**
     * Pending message 5 is removed from the handler before hiding. If the animation or visibility
     * change throws IllegalArgumentException, it is only logged and showing is still cleared.
     */
    public void hide() {
        if (showing) {
            if(controllerStatusListener != null){
                controllerStatusListener.onControllerHidden();
            }
            try {
                if (handler != null) {
                    handler.removeMessages(5);
                }
                this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_flip_out_to_bottom));
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "MedimaController already removed");
            }
            showing = false;
        }
    }

    private OnClickListener defaultFullScreenListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Landscape leaves it to the activity's back handling, and portrait requests
            // landscape. The context must be a FragmentActivity, otherwise the cast throws
            // ClassCastException.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((FragmentActivity) getContext()).onBackPressed();
            } else {
                ((FragmentActivity) getContext()).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    private OnClickListener lockClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (handler != null) {
                // Posts message 11 and then message 1, both with zero arguments and in that order.
                Message clickLock = Message.obtain(handler, 11, 0, 0);
                clickLock.sendToTarget();
                handler.obtainMessage(1, 0, 0).sendToTarget();
            }
        }
    };

    private OnClickListener ratioClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Cycles the ratio 0 → 4 → 5 → 0, and any other current value resets to 0; each step
            // also swaps the button icon. mediaPlayer must already be set.
            switch (mediaPlayer.getCustomRatio()) {
                case 0:
                    mediaPlayer.setRatio(4);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.media_controller_16_9_ratio_button));
                    break;
                case 4:
                    mediaPlayer.setRatio(5);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.media_controller_4_3_ratio_button));
                    break;
                default:
                    mediaPlayer.setRatio(0);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.media_controller_default_ratio_button));
                    break;
            }
            if (handler != null) {
                Message clickRatio = Message.obtain(handler, 0, hideTimeout, 0);
                clickRatio.sendToTarget();
            }
        }
    };

    private OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            if (handler != null) {
                Message.obtain(handler, 0, hideTimeout, 0).sendToTarget();
            }
        }
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads position, duration and buffer from the player, updates the views, then notifies the
     * progress listener. It returns the position, or 0 with nothing updated when no player is set.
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

    public void setProgress(int position, int buffer, int duration) {
        if (seekBar != null) {
            // With a zero or negative duration the thumb stays put, but the buffer and both labels
            // are still updated.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            setBuffer(buffer);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
    }

    public void setBuffer(int percent) {
        if (seekBar != null) {
            // Maps 0–100 percent onto the 0–1000 scale, e.g. 45 becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only key-down events with a repeat count of 0 toggle playback, so held keys auto-repeat
        // into the last branch instead.
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (uniqueDown && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayPause();
            if (handler != null) {
                handler.obtainMessage(0, hideTimeout, 0).sendToTarget();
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
        } else {
            // Any other key restarts the hide delay through message 0 and then takes normal
            // dispatch.
            if (handler != null) {
                handler.obtainMessage(0, hideTimeout, 0).sendToTarget();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Forwards every seek bar callback to seekListener, so the host decides how a drag maps to
     * seeking. With no listener set, dragging moves only the bar.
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
     * Covers the bound full-screen, seek, lock and ratio controls; the sound switch is not
     * touched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        if (lockButton != null) {
            lockButton.setEnabled(enabled);
        }
        if (ratioButton != null) {
            ratioButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private SeekBar.OnSeekBarChangeListener seekListener;

    public void setSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Rotation 0 or 180 maps to portrait and 90 or 270 to landscape, with anything else defaulting
     * to portrait. The result is stored, so later calls skip the display query. Rebinding replaces
     * every widget field with the visible bar's views.
     */
    public void updateControllerBar() {
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            int phoneRotation = ((WindowManager) getContext().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            switch (phoneRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                default:
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
            }
        }
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        portraitBar.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        landscapeBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);

        bindControllerViews(isLandscape ? landscapeBar : portraitBar);
    }

    /**
     * A configuration reporting ORIENTATION_UNDEFINED makes updateControllerBar fall back to the
     * display rotation. Controls are re-enabled only while the player is in a playback state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.orientation = newConfig.orientation;
        updateControllerBar();
        if (mediaPlayer != null && mediaPlayer.isInPlaybackState()) {
            setEnabled(true);
        }
    }

    /**
     * Only stored; it takes effect at the next bind through show, setMediaPlayer or an orientation
     * update.
     */
    public void setType(int type) {
        this.barType = type;
    }

    /**
     * Only stored; the full-screen button picks it up at the next bind, and until then it keeps
     * the default listener.
     */
    public void setFullScreenButtonListener(OnClickListener fullScreenButtonListener) {
        this.fullScreenButtonListener = fullScreenButtonListener;
    }
}
