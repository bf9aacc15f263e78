/*
 * Debug layer that picks colours: touching the screen reads the pixel of the page under the finger
 * (drawn from the window's root view) and shows it as #AARRGGBB in a swatch beside the finger.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class TakeColorView extends AbsLayer {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX = -1, mY = -1;
    private int mColor = Color.TRANSPARENT;

    public TakeColorView(Context context) {
        super(context);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mX = event.getX();
        mY = event.getY();
        mColor = pickColor((int) event.getRawX(), (int) event.getRawY());
        invalidate();
        return true;
    }

    private int pickColor(int rawX, int rawY) {
        View root = getRootView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return Color.TRANSPARENT;
        }
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        int x = rawX - location[0], y = rawY - location[1];
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            return Color.TRANSPARENT;
        }
        // The page is drawn without this layer, so the colour is the page's own.
        setVisibility(INVISIBLE);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        setVisibility(VISIBLE);
        int color = bitmap.getPixel(x, y);
        bitmap.recycle();
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mX < 0) {
            return;
        }
        float size = 24 * getResources().getDisplayMetrics().density;
        mPaint.setColor(mColor);
        canvas.drawRect(mX + size, mY - size, mX + 2 * size, mY, mPaint);
        mPaint.setColor(Color.BLACK);
        canvas.drawText(String.format("#%08X", mColor), mX + size, mY + size / 2, mPaint);
    }
}
