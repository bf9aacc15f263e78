/*
 * Draws a ring-shaped progress arc that starts at twelve o'clock and sweeps clockwise in
 * proportion to progress out of 100. The constructors read radius, stroke width, colour and
 * initial progress from layout attributes, then build one stroke Paint from them. onMeasure sizes
 * the view to the ring's outer diameter unless given an exact size. setProgress stores the new
 * value and schedules a redraw.
 */
package com.valsaro.minebex.video;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.minebex.weex.R;

/**
 * 上圆形的进度条View
 * <p>
 * Usage:
 * <p>
 * <com.valsaro.minebex.video.CircleProgressbar
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * custom:radius="80dp"
 * custom:ringColor="#147ae2"
 * custom:strokeWidth="10dp"
 * custom:progress="100" />
 */
public class CircleProgressbar extends View{
    private static final int DEFAULT_RADIUS = 80;//默认的半径
    private static final int DEFAULT_STROKE_WIDTH = 10;//默认的描边宽度
    private static final int DEFAULT_MAX = 100;//默认的最大进度
    private static final int START_ANGLE = -90;  //进度条起始点角度
    private static final int FULL_ANGLE = 360;    //进度条共360度

    private float radius; //圆的半径
    private float strokeWidth;
    private int ringColor; //进度条的颜色
    private Paint paint;
    private int progress;//当前进度
    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initPaint();
    }

    //读取布局属性
    private void readAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.CircleProgressbar, 0, 0);
        // The fallback 80 is passed to getDimension as a raw pixel value, not converted from dp.
        radius = attributes.getDimension(R.styleable.CircleProgressbar_radius, DEFAULT_RADIUS);
        strokeWidth = attributes.getDimension(R.styleable.CircleProgressbar_strokeWidth, DEFAULT_STROKE_WIDTH);
        ringColor = attributes.getColor(R.styleable.CircleProgressbar_ringColor, Color.WHITE);
        // Progress defaults to 0, which draws a zero-length arc.
        progress = attributes.getInt(R.styleable.CircleProgressbar_progress, 0);
        attributes.recycle();
    }

    //初始化画笔
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        // A round cap makes the arc ends rounded, so the ends extend slightly beyond the exact
        // sweep angle.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The stroke is centred on the circle, so half its width sticks out on each side. For
        // example, radius 80 and stroke 10 give 170 pixels.
        int desiredWidth = (int) (radius * 2 + strokeWidth);
        int desiredHeight = (int) (radius * 2 + strokeWidth);

        int width = widthSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only an EXACTLY spec keeps the parent's size; AT_MOST and UNSPECIFIED both use the
        // desired size, even if it exceeds an AT_MOST limit.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = desiredWidth;
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative progress draws nothing at all.
        if (progress >= 0) {
            // left and top hold the view's centre point, around which the bounding square of side
            // 2*radius is built.
            int left = getWidth() / 2;
            int top = getHeight() / 2;
            RectF bounds = new RectF(left - radius, top - radius, left + radius, top + radius);
            canvas.drawArc(bounds, 0, 0, false, paint);
            // The sweep is progress/100*360 degrees, e.g. 25 gives 90 degrees, from twelve o'clock
            // to three o'clock; values above 100 sweep past a full circle.
            canvas.drawArc(bounds, START_ANGLE, progress / (float) DEFAULT_MAX * FULL_ANGLE, false, paint);
        }
    }

    /**
     * 当前进度，0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate rather than invalidate, so progress can be updated from a background
        // thread such as a download loop.
        postInvalidate();
    }
}
