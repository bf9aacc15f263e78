/*
 * The app's default pull-to-refresh header and footer: the loading image above a line of text that
 * tells the user to pull, to release, or that the list is refreshing. The image turns with the pull
 * and spins while refreshing.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.valsaro.minebex.base.R;

public class MineBexPtrLoadingLayout extends BaseLoadingLayout {

    private final ImageView mImageView;
    private final TextView mTextView;
    private final RotateAnimation mRotateAnimation;

    public MineBexPtrLoadingLayout(Context context, PullToRefreshBase.Mode mode,
                                   PullToRefreshBase.Orientation scrollDirection, AttributeSet attrs) {
        super(context, mode, scrollDirection, attrs);
        // Sizes below are dp converted with the screen density: 8 dp padding, a 28 dp image and a
        // 60 dp tall header, so at density 2 they are 16, 56 and 120 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density);
        inner.setPadding(pad, pad, pad, pad);
        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.ic_loading_bei);
        int size = Math.round(28 * density);
        inner.addView(mImageView, new LinearLayout.LayoutParams(size, size));
        mTextView = new TextView(context);
        // The one-argument setTextSize takes sp.
        mTextView.setTextSize(12);
        mTextView.setGravity(Gravity.CENTER);
        inner.addView(mTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(60 * density), Gravity.CENTER));

        // One turn about the image's own centre every 800 ms, at constant speed and with no end;
        // refreshing starts it and reset stops it.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(800);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        // Puts the layout in its idle state before it is first shown: no spin, upright image, pull
        // hint text.
        reset();
    }


    @Override
    public void onPull(float scaleOfLayout) {
        // Rotation follows the pull at 180 degrees per unit of scaleOfLayout, e.g. 0.5 turns the
        // image 90 degrees.
        mImageView.setRotation(scaleOfLayout * 180f);
    }

    @Override
    public void pullToRefresh() {
        // A layout for PULL_FROM_END asks the user to pull up; any other mode asks to pull down.
        mTextView.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? R.string.ptr_pull_up : R.string.ptr_pull_down);
    }

    @Override
    public void releaseToRefresh() {
        mTextView.setText(R.string.ptr_release);
    }

    @Override
    public void refreshing() {
        mTextView.setText(R.string.ptr_refreshing);
        mImageView.startAnimation(mRotateAnimation);
    }

    @Override
    public void reset() {
        // clearAnimation stops the spin from refreshing, and rotation goes back to 0 so the next
        // pull starts upright; pullToRefresh then restores the hint text.
        mImageView.clearAnimation();
        mImageView.setRotation(0);
        pullToRefresh();
    }
}
