/*
 * Span that draws its text range as a label, with an optional text color, an optional rounded
 * background, horizontal padding and margins, and vertical margins that shrink the text. getSize
 * measures with the shrunk size and records bounds that draw reuses to place the background and
 * the text. Both methods change the shared paint temporarily and restore it before returning.
 */
package library.colortextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

@SuppressWarnings("rawtypes")
public class ColorTextSpan extends BoxModelSpan {
    private boolean hasTextColor;
    private int textColor;
    private boolean hasBgColor;
    private int bgColor;

    private Rect bounds;
    private RectF backgroundRect;

    private Paint bgPaint;

    private final float radius;

    /**
     * offset.left and offset.top move only the text, not the background.
     */
    private Rect offset;

    public ColorTextSpan(boolean hasTextColor, int textColor, boolean hasBgColor, int bgColor) {
        this(hasTextColor, textColor, hasBgColor, bgColor, 0);
    }

    @SuppressWarnings("unchecked")
    public ColorTextSpan(boolean hasTextColor, int textColor, boolean hasBgColor, int bgColor, int radius) {
        this.hasTextColor = hasTextColor;
        this.textColor = textColor;
        this.hasBgColor = hasBgColor;
        this.bgColor = bgColor;
        this.bounds = new Rect();
        this.backgroundRect = new RectF();
        this.bgPaint = new Paint();
        this.bgPaint.setColor(bgColor);
        this.offset = new Rect();
        this.radius = radius;
    }

    public void setOffset(Rect rect) {
        this.offset.set(rect);
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = -metrics.top + metrics.bottom;
        float originTextSize = paint.getTextSize();
        // Vertical margins shrink the font rather than the box. Text size 40 with top and bottom
        // margins of 4 is measured at 32, so the width fits the smaller text.
        if (margin.top != 0  || margin.bottom!=0) {
            paint.setTextSize(originTextSize - margin.top - margin.bottom);
        }

        int contentWidth = (int) paint.measureText(text, start, end) + padding.left + padding.right;

        if (margin.top != 0 || margin.bottom!=0) {
            paint.setTextSize(originTextSize);
        }


        // draw uses only the horizontal part of bounds; it replaces the vertical extent with the
        // line's top and bottom.
        bounds.set(0, 0 + margin.top, contentWidth, height - margin.bottom);

        bounds.offset(margin.left, 0);

        return contentWidth + (margin.left + margin.right);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();

        // The origin is the baseline, so the y values below are relative to it.
        canvas.translate(x, y);

        float originTextSize = paint.getTextSize();
        float textAscent = paint.getFontMetrics().top;
        if (margin.top != 0 || margin.bottom!=0) {
            paint.setTextSize(originTextSize - margin.top - margin.bottom);
        }

        int originTextColor = 0;

        if (hasTextColor) {
            originTextColor = paint.getColor();
            paint.setColor(textColor);
        }

        // Places the shrunk text so its top lies margin.top below the original top. With original
        // top -42, shrunk top -34 and margin.top 4, the baseline moves to -4 and the text top
        // lands at -38.
        float ascent = textAscent + 0 + margin.top - paint.getFontMetrics().top;

        if (hasBgColor) {
            backgroundRect.set(bounds);
            // The background covers the full line height, converted to values relative to the
            // baseline.
            backgroundRect.top = top - y;
            backgroundRect.bottom = bottom - y;
            canvas.drawRoundRect(backgroundRect, radius, radius, bgPaint);
        }

        canvas.drawText(text.toString().subSequence(start, end).toString(), bounds.left + padding.left + offset.left, ascent+offset.top, paint);

        if (hasTextColor) {
            paint.setColor(originTextColor);
        }

        if (margin.top != 0 || margin.bottom != 0) {
            paint.setTextSize(originTextSize);
        }

        canvas.restore();
    }
}
