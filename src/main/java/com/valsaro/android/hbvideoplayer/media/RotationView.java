/*
 * Image view that spins continuously: a handler message loop adds 5 degrees every 60 ms, and
 * onDraw rotates the canvas about the view's center by the accumulated angle. Spinning starts from
 * the constructor, stop cancels the pending message, and start queues the loop again.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class RotationView extends ImageView {

    private Handler rotationHandler;
    /**
     * Starts at 90 and only grows; onDraw takes it modulo 360, so 95 and 455 draw the same.
     */
    protected Long mAngle = 90L;

    public RotationView(Context context) {
        super(context);
        init();
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        rotationHandler = new RotationHandler(this);
        start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // The rotation sits between save and restore, so it affects only this view's own drawing.
        canvas.rotate(mAngle % 360, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void start() {
        rotationHandler.removeMessages(0);
        rotationHandler.sendEmptyMessage(0);
    }

    public void stop() {
        rotationHandler.removeMessages(0);
    }

    public void rotation() {
        mAngle += 5;
        invalidate();
    }

    /**
     * Holds the view weakly so a queued message does not keep it alive; once the view is collected
     * the loop ends.
     */
    private static class RotationHandler extends Handler {

        private WeakReference<RotationView> viewRef;

        RotationHandler(RotationView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RotationView rotationView = viewRef.get();
            if (rotationView != null) {
                rotationView.rotation();
                // Each tick reschedules itself, so 72 ticks of 60 ms, about 4.3 seconds, make one
                // full turn.
                sendEmptyMessageDelayed(0, 60);
            }
        }
    };
}
