/*
 * Image view that records red freehand strokes drawn with a finger. Each gesture from down to its
 * end becomes one Path added to a list; onDraw paints the image first and then every stored path
 * over it, so the strokes appear when the view is captured.
 */
package com.minebex.android.feedback.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以用手指在图片上涂鸦标记的 ImageView；涂鸦画在图片之上，随 View 一起截图。
 */
public class PaintAbleImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Strokes in drawing order; each ACTION_DOWN adds one.
     */
    private final List<Path> paths = new ArrayList<>();
    /**
     * The stroke being drawn; null between gestures so stray MOVE events extend nothing.
     */
    private Path currentPath;

    public PaintAbleImageView(Context context) {
        this(context, null);
    }

    public PaintAbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            default:
                // UP, CANCEL and any other action end the current stroke.
                currentPath = null;
                break;
        }
        invalidate();
        // Returning true consumes the gesture, which is needed for the MOVE events after DOWN to
        // reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the strokes lie on top of it.
        super.onDraw(canvas);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }
}
