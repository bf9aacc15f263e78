/*
 * Top title bar that, like the bottom controller bar, keeps separate portrait and landscape
 * layouts, shows the one for the current orientation and rebinds its title, type label and back
 * button to it. Title and type text are cached in fields, so they are reapplied to whichever
 * layout becomes visible. Show and hide slide the bar in from and out to the top, using animations
 * loaded once in the constructor.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbvideoplayer.R;

public class MediaTitleBar extends FrameLayout {
    private TextView titleView;

    /**
     * Cached so bindViews can restore the text after a layout switch and a title set before
     * inflation is kept.
     */
    private String title;
    private String typeText;
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first applyOrientation
     * derives it from the display rotation.
     */
    private int orientation;
    private TextView typeView;
    private RelativeLayout portraitBar, landscapeBar;

    private boolean showing;
    private ImageView backButton;


    /**
     * Null in edit mode, where loading the animations is skipped.
     */
    private final Animation showAnimation;
    private final Animation hideAnimation;

    public MediaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            showAnimation = null;
            hideAnimation = null;
        } else {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_flip_in_from_top);
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_flip_out_to_top);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        portraitBar = (RelativeLayout) findViewById(R.id.media_title_bar_portrait);
        landscapeBar = (RelativeLayout) findViewById(R.id.media_title_bar_landscape);

        applyOrientation();
    }

    /**
     * Returns quietly for a missing layout; reapplying the cached title and type text here carries
     * them across orientation changes.
     */
    private void bindViews(View bar) {
        if (bar == null) {
            return;
        }
        titleView = bar.findViewById(R.id.media_controller_title);
        typeView = bar.findViewById(R.id.media_controller_type);

        setTitle(title);
        setTypeText(typeText);

        backButton = bar.findViewById(R.id.media_controller_bar_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A null or empty text hides the type label instead of showing a blank one; before views are
     * bound the value is only stored.
     */
    public void setTypeText(String typeText) {
        this.typeText = typeText;
        if (typeView == null) {
            return;
        }
        if (TextUtils.isEmpty(typeText)) {
            typeView.setVisibility(GONE);
            return;
        }

        typeView.setVisibility(VISIBLE);
        typeView.setText(typeText);
    }

    /**
     * Animates only when the bar was hidden, but sets showing in every case.
     */
    public void show() {
        if (!showing) {
            startAnimation(showAnimation);
            setVisibility(VISIBLE);
        }
        showing = true;
    }

    public void hide() {
        if (showing) {
            startAnimation(hideAnimation);
            setVisibility(GONE);
        }
        showing = false;
    }

    /**
     * Uses the same rotation mapping as the controller bar, with rotations 1 and 3 giving
     * landscape and the rest portrait, and only while no orientation is known. Unlike the
     * controller bar, it tolerates missing layouts.
     */
    private void applyOrientation() {
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            final WindowManager window = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            switch (window.getDefaultDisplay().getRotation()) {
                case 1: {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                }
                case 2: {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                }
                case 3: {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                }
                case 0:
                default: {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                }
            }
        }
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (portraitBar != null) {
            portraitBar.setVisibility(!landscape ? VISIBLE : GONE);
        }
        if (landscapeBar != null) {
            landscapeBar.setVisibility(!landscape ? GONE : VISIBLE);
        }

        bindViews(landscape ? landscapeBar : portraitBar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An UNDEFINED value sends applyOrientation back to the display rotation.
        orientation = newConfig.orientation;
        applyOrientation();
    }


    /**
     * Casts the hosting context to FragmentActivity to trigger back navigation, so it requires
     * that kind of host.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((FragmentActivity) getContext()).onBackPressed();
        }
    };
}
