/*
 * Custom view that draws one text string and can animate it counting up to a target number.
 * withNumber sets the target and chooses integer or two-decimal mode, and start launches a
 * ValueAnimator whose updates go through setText, which stores the text and redraws. On the last
 * frame the running state is cleared and the end listener is called. onMeasure and onDraw both
 * size and place the current mText with the shared Paint, whose size, color and typeface the
 * setters change.
 */
package com.valsaro.minebex.weex.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class RiseNumberText extends View {
    private Paint mPaint;

    /**
     * 1 while an animation runs, 0 otherwise; start ignores calls while it is 1.
     */
    private int mPlayingState = 0;

    private Rect mBound;

    private DecimalFormat mFormat;

    /**
     * 1 animates integers; 2 animates floats shown with two decimals.
     */
    private int numberType = 2;

    /**
     * Animation start value, 0 unless withNumber saw a target above 1000.
     */
    private float fromNumber;
    private float number;

    private int duration = 1500;

    private int delay = 0;

    private String mText = "0";

    private String mTextalgin = "center";

    private EndListener mEndListener;

    public RiseNumberText(Context context) {
        this(context, null);
    }

    public RiseNumberText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiseNumberText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFormat = new DecimalFormat("##0.00");
        mPaint = new Paint();
        mPaint.setTextSize(32);
        try {
            // If the font asset cannot be loaded, the exception is swallowed and the default
            // typeface stays.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/number.ttf");
            mPaint.setTypeface(font);
        } catch (Exception e) {

        }
        mPaint.setColor(Color.BLACK);
        mBound = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), mBound);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For non-exact specs the size wraps the text plus padding. The height uses the font's
        // top-to-bottom span, so it does not change with the digits shown.
        if (widthMode != MeasureSpec.EXACTLY) {
            mPaint.getTextBounds(mText, 0, mText.length(), mBound);
            float textWidth = mPaint.measureText(mText);
            width = (int) (getPaddingLeft() + textWidth + getPaddingRight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            mPaint.getTextBounds(mText, 0, mText.length(), mBound);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float textHeight = Math.abs(fm.bottom - fm.top);
            height = (int) (getPaddingTop() + textHeight + getPaddingBottom());
        }
        setMeasuredDimension(width , height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x;
        // Any alignment other than "left" or "right" centers the text horizontally.
        if (TextUtils.equals(mTextalgin, "left")) {
            x = getPaddingLeft();
        } else if (TextUtils.equals(mTextalgin, "right")) {
            x = (int) (getWidth() - getPaddingRight() - mPaint.measureText(mText));
        } else {
            x = (int) (getWidth() / 2 - mPaint.measureText(mText) / 2f);
        }

        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Centers the font box vertically, e.g. height 100, top -30, bottom 8 and descent 7 give a
        // baseline of 50 - 7 + 19 = 62.
        int baseline = getHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2;

        canvas.drawText(mText, x, baseline,
                mPaint);
    }

    private void runFloat() {
        ValueAnimator animator = ValueAnimator.ofFloat(fromNumber, number);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String text = animation.getAnimatedValue().toString();
                if (!TextUtils.isEmpty(text)) {
                    // The animated float is formatted to two decimals, e.g. 1234.5678 shows as
                    // 1234.57.
                    setText(mFormat.format(Float.parseFloat(text)));
                    // Completion is detected in the update listener when the fraction reaches 1,
                    // not through an end listener.
                    if (animation.getAnimatedFraction() >= 1) {
                        mPlayingState = 0;
                        if (mEndListener != null ) mEndListener.onEndFinish();
                    }
                }
            }
        });
        animator.start();
    }

    private void runInt() {
        // Both ends are truncated to int, e.g. a target of 99.9 counts up to 99.
        ValueAnimator animator = ValueAnimator.ofInt((int) fromNumber, (int) number);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(animation.getAnimatedValue().toString());
                if (animation.getAnimatedFraction() >= 1) {
                    mPlayingState = 0;
                    if (mEndListener != null ) mEndListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    public void start() {
        if (!isRunning()) {
            mPlayingState = 1;
            if (numberType == 1) {
                runInt();
            } else {
                runFloat();
            }
        }
    }

    public RiseNumberText withNumber(float number) {
        this.number = number;
        numberType = 2;
        if (number > 1000) {
            // Large targets start from half their value, e.g. 5000 rises from 2500; otherwise
            // fromNumber keeps its previous value.
            fromNumber = number / 2;
        }
        return this;
    }

    public RiseNumberText withNumber(int number) {
        this.number = number;
        numberType = 1;
        if (number > 1000) {
            // Integer division, so 1001 starts from 500.
            fromNumber = number / 2;
        }
        return this;
    }

    public RiseNumberText setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) return;
        mText = text;
        // Only redraws; the measured size is recomputed only on the next layout pass.
        invalidate();
    }

    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextColor(int textColor) {
        mPaint.setColor(textColor);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextAlign(String textAlign) {
        mTextalgin = textAlign;
        invalidate();
    }

    public boolean isRunning() {
        return mPlayingState == 1;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setOnEnd(EndListener listener) {
        mEndListener = listener;
    }

    public interface EndListener {
        void onEndFinish();
    }
}
