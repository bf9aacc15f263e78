/*
 * Puts a network image in front of a TextView's text. The word "oval" is placed at the start of
 * the string and covered by a vertically centered image span once the image loads. The nested span
 * sizes the line to the drawable's height and centers the drawable within the line when drawn.
 */
package com.valsaro.minebex.bizview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.utils.CommonUtils;

public class OvalTextUtils {
    /**
     * 定位到oval字段用的
     */
    public static final String OVAL_PREFIX = "oval";

    /**
     * 这个图片复用loading占位图
     */
    public static void setOvalImage(
            Context context, final int width, final int height, String url, final String text,
            final TextView textView) {

        // Without a usable size or URL the plain text is shown and no image is requested.
        if (width == 0 || height == 0 || TextUtils.isEmpty(url)) {
            textView.setText(text);
            return;
        }
        Drawable bound = ContextCompat.getDrawable(AppGlobals.getApplication(),
                R.drawable.img_loading_avatar);
        bound.setBounds(0, 0, width, height);

        final CenteredImageSpan imageSpan = new OvalTextUtils.CenteredImageSpan(bound);
        SpannableString text1 = new SpannableString(OVAL_PREFIX + " " + text);
        text1.setSpan(imageSpan, 0, OVAL_PREFIX.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // The plain text is shown at once; the image replaces its start only after the loader
        // reports success.
        ImageLoader.with(context)
                .load(url)
                .listener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {

                    }

                    @Override
                    public void onLoadSuccessed(View view, String url, Object bitmap) {
                        // The loader reports a plain Object; any non-Bitmap result is ignored and
                        // the plain text stays.
                        if (!(bitmap instanceof Bitmap)) {
                            return;
                        }
                        Drawable bound = new BitmapDrawable(
                                AppGlobals.getApplication().getResources(),
                                (Bitmap) bitmap);
                        // Bounds fix the drawn size to the requested pixels whatever the bitmap's
                        // own size; getSize and draw both read these bounds.
                        bound.setBounds(0, 0, width, height);

                        final OvalTextUtils.CenteredImageSpan imageSpan
                                = new OvalTextUtils.CenteredImageSpan(bound);
                        // The space after the prefix keeps a gap between the image and the text.
                        SpannableString text1 = new SpannableString(OVAL_PREFIX + " " + text);
                        text1.setSpan(imageSpan, 0, OVAL_PREFIX.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Runs later, on the captured TextView, and overwrites whatever text the
                        // view holds at that moment.
                        textView.setText(text1);
                    }

                    @Override
                    public void onLoadFailed(View view, String url, String error) {

                    }
                })
                .fetch();
    }

    /**
     * 这个图片复用loading占位图，尺寸单位为dp
     */
    public static void setOvalImageScaled(
            Context context, int width, int height, String url, String text,
            TextView textView) {
        // Checked before conversion so a zero dp size or missing URL skips the dp-to-px step and
        // shows plain text.
        if (width == 0 || height == 0 || TextUtils.isEmpty(url)) {
            textView.setText(text);
            return;
        }
        // Sizes are in dp and converted to pixels here; setOvalImage itself expects pixels.
        setOvalImage(context, CommonUtils.dpToPx(width), CommonUtils.dpToPx(height), url, text, textView);
    }

    /**
     * Image span that sets the line metrics and draw position so the image sits centered on the
     * text line.
     */
    static class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(
                Paint paint, CharSequence text, int start, int end,
                Paint.FontMetricsInt fm) {
            Drawable b = getDrawable();
            Rect bounds = b.getBounds();
            // fm is null when only the width is being measured; then the metrics are left alone.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = bounds.bottom - bounds.top;
                int centerY = drHeight / 2;
                int fontCenterY = fontHeight / 4;
                // The line gets ascent -(h/2 + f/4) and descent h/2 - f/4, which together span the
                // drawable height h, shifted up by a quarter of the font height f. Example: h 40,
                // font top -30, bottom 8 gives f 38, f/4 9, ascent -29, descent 11.
                int bottom = centerY - fontCenterY;

                fm.ascent = -(centerY + fontCenterY);
                fm.top = fm.ascent;
                fm.bottom = bottom;
                fm.descent = bottom;
            }
            // With bounds set from (0, 0), right equals the drawable width, which is the
            // horizontal space the span takes.
            return bounds.right;
        }

        @Override
        public void draw(
                Canvas canvas, CharSequence text,
                int start, int end, float x,
                int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // Centers the drawable vertically between the line's top and bottom, e.g. top 0,
            // bottom 50, drawable height 40 gives an offset of 5.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            // The save and restore pair undoes the translation so text drawn after the span is not
            // shifted.
            canvas.restore();
        }
    }
}
