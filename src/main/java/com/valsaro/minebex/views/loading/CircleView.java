/*
 * The turning ring of LoadingView: an arc of a quarter circle, diameter and stroke in pixels, that
 * keeps rotating while the view is shown.
 */
package com.valsaro.minebex.views.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CircleView extends View {

    /**
     * Milliseconds for one full turn of the arc.
     */
    private static final long TURN_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mDiameter;
    /**
     * Time of the first draw, -1 until then; the angle is measured from it.
     */
    private long mStartTime = -1;

    public CircleView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(2 * density);
        // Defaults to a red ring 44 dp across with a 2 dp stroke until the setters change them.
        mDiameter = 44 * density;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setDiameter(float diameter) {
        mDiameter = diameter;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        if (mStartTime < 0) {
            mStartTime = now;
        }
        // The start angle follows wall-clock time, not frame count: 250 ms after the first draw it
        // is 90 degrees, and at 1000 ms it is back at 0.
        float angle = ((now - mStartTime) % TURN_MS) * 360f / TURN_MS;
        float inset = mPaint.getStrokeWidth() / 2f;
        // The radius is pulled in by half the stroke so the stroke's outer edge stays on the set
        // diameter.
        float radius = mDiameter / 2f - inset;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, angle, 90, false, mPaint);
        // Each frame asks for the next while the view is visible; once hidden, the loop stops
        // until something invalidates the view again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
