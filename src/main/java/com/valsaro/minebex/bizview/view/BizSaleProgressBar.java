/*
 * Shows sales progress as a ProgressBar with an optional percent label and a description line.
 * initView reads style attributes, preloads three drawables and inflates the layout.
 * setSaleProgress then turns current and total into a whole percent via calculatePercent and picks
 * one of the three drawables for it. Depending on a stored low-machine preference, it either
 * animates the bar up from 0 or sets it at once. The label's visibility, fixed from the attribute,
 * decides whether progress updates ever write to it.
 */
package com.valsaro.minebex.bizview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.utils.PreferenceUtils;

public class BizSaleProgressBar extends FrameLayout {
    private ProgressBar progressBar;
    private Drawable bgClipDrawable;
    private Drawable bgOvalDrawable;
    private Drawable bgSoldOutDrawable;
    private ValueAnimator progressAnimator;
    /**
     * Length in milliseconds of each animation from 0 to the target percent.
     */
    private static final int animDuration = 1000;
    private TextView saleDescText;
    private LinearLayout descWrapper;
    private TextView percentText;
    private static final String percentSuffix = "%";

    public BizSaleProgressBar(Context context) {
        this(context, null);
    }

    public BizSaleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {

        // Attributes are read and the TypedArray recycled before the layout is inflated; every
        // attribute has a default, so the view works with no XML attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BizSaleProgressBar);
        int bgClip = ta.getResourceId(R.styleable.BizSaleProgressBar_biz_sale_pb_bg_clip, R.drawable.biz_progress_bg_clip);
        int bgOval = ta.getResourceId(R.styleable.BizSaleProgressBar_biz_sale_pb_bg_oval, R.drawable.biz_progress_bg_oval);
        int bgSoldOut = ta.getResourceId(R.styleable.BizSaleProgressBar_biz_sale_pb_bg_sold_out, R.drawable.biz_progress_bg_sold_out);

        String desc = ta.getString(R.styleable.BizSaleProgressBar_biz_sale_desc_text);
        int descColor = ta.getColor(R.styleable.BizSaleProgressBar_biz_sale_desc_text_color, ContextCompat.getColor(context, R.color.white));

        boolean percentIsShow = ta.getBoolean(R.styleable.BizSaleProgressBar_biz_sale_percent_isshow, false);
        // 9dp in px, the default for both text sizes; the percent size is rounded to whole px by
        // getDimensionPixelSize, while the description size keeps its fraction.
        float defaultPackSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());

        float percentTextSize = ta.getDimensionPixelSize(R.styleable.BizSaleProgressBar_biz_sale_percent_text_size, (int) defaultPackSize);
        float descTextSize = ta.getDimension(R.styleable.BizSaleProgressBar_biz_sale_desc_text_size, (int) defaultPackSize);
        ta.recycle();
        bgClipDrawable = ContextCompat.getDrawable(context, bgClip);
        bgOvalDrawable = ContextCompat.getDrawable(context, bgOval);
        bgSoldOutDrawable = ContextCompat.getDrawable(context, bgSoldOut);
        LayoutInflater.from(getContext()).inflate(R.layout.biz_sale_progress_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.sale_percent_pb);
        percentText = (TextView) findViewById(R.id.tv_sale_percent_text);
        descWrapper = (LinearLayout) findViewById(R.id.view_sale_desc_wrapper);
        saleDescText = (TextView) findViewById(R.id.tv_sale_desc);
        saleDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        saleDescText.setTextColor(descColor);
        saleDescText.setText(desc);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        if (percentIsShow) {
            percentText.setVisibility(View.VISIBLE);
        } else {
            percentText.setVisibility(View.GONE);
        }
    }

    public void setSaleProgress(int current, int total) {
        // The flag is read from preferences on every call, keyed by a string resource, and
        // defaults to false, so animation is used unless true was stored.
        boolean isLowMachine = PreferenceUtils.getBooleanOrDefault(AppGlobals.getApplication(), getResources().getString(R.string.isLowMachine), false);
        if (isLowMachine) {
            setSaleProgressWithOutAnimation(current, total);
        } else {
            setSaleProgressWithAnimation(current, total);
        }
    }

    /**
     * 使用动画设置进度
     */
    public void setSaleProgressWithAnimation(int current, int total) {
        int perCent = calculatePercent(current, total);
        progressBar.setProgressDrawable(selectProgressDrawable(perCent));
        // A running animation is cancelled first so two animators never write to the bar at once;
        // each new animation restarts from 0, not from the current progress.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        progressAnimator = ValueAnimator.ofInt(0, perCent).setDuration(animDuration);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                progressBar.setProgress(value);
                // The label follows the animation only while visible, so a hidden label is never
                // given text here.
                if (percentText.getVisibility() == View.VISIBLE) {
                    percentText.setText(value + percentSuffix);
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * 不使用动画设置进度
     */
    public void setSaleProgressWithOutAnimation(int current, int total) {
        int perCent = calculatePercent(current, total);
        progressBar.setProgressDrawable(selectProgressDrawable(perCent));
        progressBar.setProgress(perCent);
        if (percentText.getVisibility() == View.VISIBLE) {
            percentText.setText(perCent + percentSuffix);
        }
    }

    private int calculatePercent(int current, int total) {
        int perCent = 0;
        if (total > 0) {
            // Rounded up, then capped: current 1 of total 3 gives 33.33, then 34; 250 of 200 gives
            // 125, then 100; a total of 0 or less gives 0.
            float per = (float) current * 100 / total;
            perCent = (int) Math.ceil(per);
            if (perCent > 100) {
                perCent = 100;
            }
            // 199 of 200 rounds up to 100, but only a finished count may read 100, so an
            // unfinished sale shows 99.
            if (perCent == 100 && current < total) {
                perCent = 99;
            }
        }
        return perCent;
    }

    public void setSaleDesc(String desc) {
        saleDescText.setText(desc);
    }

    public void setPercentText(String percentText) {
        this.percentText.setText(percentText);
    }

    public void setPercentTextColor(int color) {
        // color is a color resource id resolved here, not a color value.
        this.percentText.setTextColor(this.getContext().getResources().getColor(color));
    }

    public void setProgressDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    private Drawable selectProgressDrawable(int percent) {
        Drawable drawable = bgClipDrawable;
        // Below 15, 0 included, uses the clip drawable, 15 to 99 the oval drawable, and exactly
        // 100 the sold-out drawable.
        if (percent >= 15 && percent < 100) {
            drawable = bgOvalDrawable;
        } else if (percent == 100) {
            drawable = bgSoldOutDrawable;
        }
        return drawable;
    }
}
