/*
 * Draws one label in place of its characters: a text label as its text in a rounded box (filled
 * and/or bordered in the label's colours), an image label as its picture. Margins keep labels
 * apart; the box is centred on the line.
 */
package com.valsaro.android.labels.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.valsaro.android.labels.model.LabelSize;

/**
 * Subclasses give the width through getSize and paint through draw; the shared LabelSize puts
 * margins outside the box and padding between box and content, and every width getSize reports
 * includes both margins.
 */
public abstract class BorderSpan extends ReplacementSpan {

    /**
     * getType returns one of these two strings: TextSpan gives TYPE_TEXT and ImageSpan gives
     * TYPE_IMAGE.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";

    protected final LabelSize size;

    protected BorderSpan(LabelSize size) {
        this.size = size;
    }

    public abstract String getType();

    /**
     * A null or empty string gives the fallback, and so does any string Color.parseColor rejects
     * with IllegalArgumentException, so a bad colour never makes construction fail.
     */
    static int parseColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static class TextSpan extends BorderSpan {
        private final String text;
        /**
         * Null means the text is drawn in the paint's own colour (see draw).
         */
        private final Integer textColor;
        private final int bgColor;
        private final int borderColor;
        private final float radius;

        public TextSpan(LabelSize size, String text, String textColor, String bgColor, String borderColor, float radius) {
            super(size);
            this.text = text == null ? "" : text;
            // An empty colour stays null, so the text keeps the surrounding text's colour; a
            // non-empty string that cannot be parsed becomes black.
            this.textColor = TextUtils.isEmpty(textColor) ? null : parseColor(textColor, Color.BLACK);
            // The transparent fallback has alpha 0, so draw skips the fill and the border when no
            // colour is given.
            this.bgColor = parseColor(bgColor, Color.TRANSPARENT);
            this.borderColor = parseColor(borderColor, Color.TRANSPARENT);
            this.radius = radius;
        }

        @Override
        public String getType() {
            return TYPE_TEXT;
        }

        @Override
        public int getSize(Paint paint, CharSequence chars, int start, int end, Paint.FontMetricsInt fm) {
            // Rounded text width plus both paddings and both margins; fm is left alone, so the
            // line height does not grow. Example: text 40.4 px, padding 6+6, margin 4+4 gives
            // 40+12+8=60.
            return Math.round(paint.measureText(text)) + size.padding.left + size.padding.right
                    + size.margin.left + size.margin.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence chars, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float textWidth = paint.measureText(text);
            // ascent is negative, so the box runs from the top padding above the ascent down to
            // the bottom padding below the descent. Example: y=100, ascent -30, descent 8, padding
            // 4/4 gives a box from 66 to 112.
            float boxTop = y + metrics.ascent - size.padding.top;
            float boxBottom = y + metrics.descent + size.padding.bottom;
            // The box starts after the left margin and is as wide as the padding plus the
            // unrounded text width; the right margin stays empty space within the width getSize
            // reported.
            RectF box = new RectF(x + size.margin.left, boxTop,
                    x + size.margin.left + size.padding.left + textWidth + size.padding.right, boxBottom);
            // The paint is shared with the rest of the text, so its colour and style are saved
            // here and restored at the end; otherwise the characters after the label would draw
            // wrongly.
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            // An alpha of 0 skips the step, so a label may have a fill, a border, both or neither.
            if (Color.alpha(bgColor) != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(bgColor);
                canvas.drawRoundRect(box, radius, radius, paint);
            }
            if (Color.alpha(borderColor) != 0) {
                // The border is stroked after the fill so that it stays visible on top of it.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                canvas.drawRoundRect(box, radius, radius, paint);
            }
            // The style is set back to FILL, or a stroke left over from the border would draw the
            // glyphs as outlines.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor == null ? oldColor : textColor);
            canvas.drawText(text, box.left + size.padding.left, y, paint);
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
        }
    }

    public static class ImageSpan extends BorderSpan {
        private final Bitmap bitmap;
        private final int width;
        private final int height;

        public ImageSpan(LabelSize size, Bitmap bitmap, int width, int height) {
            super(size);
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        @Override
        public String getType() {
            return TYPE_IMAGE;
        }

        @Override
        public int getSize(Paint paint, CharSequence chars, int start, int end, Paint.FontMetricsInt fm) {
            return width + size.margin.left + size.margin.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence chars, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // The midpoint between ascent and descent, measured from the baseline, in integer
            // maths. Example: y=100, ascent -30, descent 8 gives 100 + (-22)/2 = 89.
            int center = y + (metrics.ascent + metrics.descent) / 2;
            int left = Math.round(x) + size.margin.left;
            // The bottom is top + height, so the box is exactly height pixels tall even when
            // height is odd. Example: height 21 around 89 gives 79 to 100.
            Rect dst = new Rect(left, center - height / 2, left + width, center - height / 2 + height);
            // A null source rectangle scales the whole bitmap into dst, whatever the bitmap's own
            // pixel size.
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }
}
