/*
 * Debug layer drawing a grid of thin lines every 8dp, to check alignment. Touches go through.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawn lines use a translucent colour (alpha 0x55), so the page stays visible under the grid.
 */
public class GridLayerView extends AbsLayer {

    private final Paint mPaint = new Paint();
    private final float mStep;

    public GridLayerView(Context context) {
        super(context);
        mPaint.setColor(0x5500BCD4);
        mPaint.setStrokeWidth(1);
        // Converts 8 dp to pixels, so on a density of 2.0 the lines fall every 16 px.
        mStep = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines start at 0 and stop before the edge, so a 100 px wide view at a 16 px step gets
        // lines at 0, 16 … 96 and none on its right edge.
        for (float x = 0; x < getWidth(); x += mStep) {
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (float y = 0; y < getHeight(); y += mStep) {
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
    }
}
