/*
 * Ring-shaped progress view for values 0 to 100. setProgress clamps the value and requests a
 * redraw; onDraw paints a full grey track and then a coloured arc over it that starts at the top
 * and sweeps clockwise in proportion to progress.
 */
package com.megvii.livenesslib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度条（0-100），活体检测步骤条每一步用一个。
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2dp converted to pixels, e.g. 6 px at density 3.
        ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: -5 draws an empty ring and 150 a full one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // Inset by the stroke width on each side so the thick stroke stays inside the view bounds.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#FF4965"));
        // -90 degrees is the top of the ring; progress 25 sweeps 90 degrees to the right-hand
        // side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
    }
}
