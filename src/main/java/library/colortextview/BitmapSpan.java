/*
 * Span that replaces its text range with a bitmap scaled to the line height, with horizontal
 * margins and an optional height cap. getSize computes the scaled width and stores the horizontal
 * bounds that draw later reuses, so getSize must run before draw.
 */
package library.colortextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapSpan extends BoxModelSpan<BitmapSpan> {
    private Bitmap bitmap;

    private Rect bounds;
    private Rect drawBounds;

    /**
     * -1 means no cap.
     */
    private int maxHeight = -1;

    public BitmapSpan(Bitmap bitmap, int left, int right) {
        this.bitmap = bitmap;
        this.bounds = new Rect();
        this.drawBounds = new Rect();

        setMargin(left, 0, right, 0);
    }

    public BitmapSpan(Bitmap bitmap) {
        this(bitmap, 0, 0);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Both getSize and draw are overridden, so the drawable path of DynamicDrawableSpan is never
     * used.
     */
    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = -metrics.ascent + metrics.bottom;
        if (maxHeight != -1) {
            height = Math.min(height, maxHeight);
        }

        // The width keeps the bitmap's aspect ratio. A 100x50 bitmap at height 38 gives 76, and
        // left and right margins of 4 make the returned width 84.
        int newWidth = (int) (1f * height / this.bitmap.getHeight() * this.bitmap.getWidth());
        bounds.set(0, 0, newWidth, height);
        bounds.offset(margin.left, 0);

        int contentWidth = newWidth;
        return contentWidth + (margin.left + margin.right);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();

        canvas.translate(x, top);
        drawBounds.set(bounds);
        drawBounds.top = 0;
        drawBounds.bottom = (bottom - top);
        // The draw height is the full line height; when that exceeds the cap, the image is
        // centered. A 50 px line with maxHeight 30 is drawn from 10 to 40 and then shifted down by
        // margin.top.
        if (maxHeight != -1 && drawBounds.height() > maxHeight) {
            int off = (drawBounds.height() - maxHeight) / 2;
            drawBounds.top = 0;
            drawBounds.bottom = maxHeight;
            drawBounds.offset(0, off);
        }
        drawBounds.offset(0, margin.top);
        canvas.drawBitmap(this.bitmap, null, drawBounds, paint);
        canvas.restore();
    }

    public void setMaxHeight(int px) {
        this.maxHeight = px;
    }
}
