/*
 * Clips a FrameLayout and everything it draws to a rectangle whose four corners each have their
 * own radius. Radii come from XML attributes or setters, onLayout rebuilds the clip path from them
 * at the measured size, and draw applies it before any drawing happens.
 */
package com.valsaro.beifanli.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valsaro.beifanli.base.R;

public class RoundCornerLayout extends FrameLayout {
    private Path path;
    private RectF rect;

    private float leftTopRadius;
    private float rightTopRadius;
    private float rightBottomRadius;
    private float leftBottomRadius;
    private final float baseRadius = 0;

    /**
     * The four setters only store a pixel radius; it reaches the path at the next onLayout, and
     * they request no layout themselves.
     */
    public void setLeftTopRadius(float leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
    }

    public void setRightTopRadius(float rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
    }

    public void setRightBottomRadius(float rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
    }

    public void setLeftBottomRadius(float leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
    }


    public RoundCornerLayout(Context context) {
        this(context, null);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes, including a null attrs from the one-argument constructor, give 0, a
        // square corner; values are read as pixel sizes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
        leftTopRadius = ta.getDimensionPixelSize(R.styleable.RoundCornerLayout_left_top_radius, 0);
        rightTopRadius = ta.getDimensionPixelSize(R.styleable.RoundCornerLayout_right_top_radius, 0);
        rightBottomRadius = ta.getDimensionPixelSize(R.styleable.RoundCornerLayout_right_bottom_radius, 0);
        leftBottomRadius = ta.getDimensionPixelSize(R.styleable.RoundCornerLayout_left_bottom_radius, 0);
        ta.recycle();

        initPaths();
    }


    private void initPaths() {
        // A ViewGroup flagged willNotDraw skips draw() and calls dispatchDraw directly, which
        // would bypass the clip below.
        setWillNotDraw(false);

        path = new Path();
        rect = new RectF();
    }

    private void buildRoundRectPath() {
        // Eight values are x and y radius pairs, clockwise from top-left, as Path.addRoundRect
        // expects.
        float[] radiusArray = new float[8];
        radiusArray[0] = radiusArray[1] = this.leftTopRadius;
        radiusArray[2] = radiusArray[3] = this.rightTopRadius;
        radiusArray[4] = radiusArray[5] = this.rightBottomRadius;
        radiusArray[6] = radiusArray[7] = this.leftBottomRadius;
        path.reset();
        path.addRoundRect(rect, radiusArray, Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        rect.set(0, 0, width, height);
        buildRoundRectPath();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw covers the background, own content and children alike.
        canvas.clipPath(path);
        super.draw(canvas);
    }

}
