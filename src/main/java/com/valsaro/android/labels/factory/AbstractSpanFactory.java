/*
 * Makes the span of one label by its type: text labels directly, image labels by fetching their
 * picture (blocking, so off the main thread) through the BitmapProvider. An unknown type, or an
 * image that cannot be had, gives no span.
 */
package com.valsaro.android.labels.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valsaro.android.labels.api.BitmapProvider;
import com.valsaro.android.labels.model.Label;
import com.valsaro.android.labels.model.LabelSize;
import com.valsaro.android.labels.span.BorderSpan;

/**
 * Each instance makes spans for one label type, chosen once in newFactory.
 */
public abstract class AbstractSpanFactory {

    /**
     * Corner radius of text labels in dp; on a density-3 screen it becomes 6 px.
     */
    private static final float CORNER_DP = 2f;

    public abstract BorderSpan createSpan(Context context, Label label, LabelSize size);

    /**
     * Picks by exact type string; any other value, null included, gets a factory that always
     * returns null. Each call builds a new factory.
     */
    public static AbstractSpanFactory newFactory(final BitmapProvider provider, String type) {
        if (BorderSpan.TYPE_TEXT.equals(type)) {
            return new AbstractSpanFactory() {
                @Override
                public BorderSpan createSpan(Context context, Label label, LabelSize size) {
                    float radius = CORNER_DP * context.getResources().getDisplayMetrics().density;
                    return new BorderSpan.TextSpan(size, label.getContent(), label.getColor(), label.getBg_color(),
                            label.getBorder_color(), radius);
                }
            };
        }
        if (BorderSpan.TYPE_IMAGE.equals(type)) {
            return new AbstractSpanFactory() {
                @Override
                public BorderSpan createSpan(Context context, Label label, LabelSize size) {
                    // No provider or no image URL gives no span, and no fetch is made.
                    if (provider == null || TextUtils.isEmpty(label.getImg())) {
                        return null;
                    }
                    float density = context.getResources().getDisplayMetrics().density;
                    // Converts dp to pixels, rounded: width 20 at density 2.75 becomes 55.
                    int width = Math.round(label.getWidth() * density);
                    int height = Math.round(label.getHeight() * density);
                    // The provider gets the sizes in dp as the label holds them, not the pixel
                    // values above, and blocks until the picture is there.
                    Bitmap bitmap = provider.getBitmap(context, label.getImg(), label.getWidth(), label.getHeight());
                    if (bitmap == null) {
                        return null;
                    }
                    // If either size is 0 or less, the bitmap's own pixel size is used, so a label
                    // without sizes shows the picture as fetched.
                    if (width <= 0 || height <= 0) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    return new BorderSpan.ImageSpan(size, bitmap, width, height);
                }
            };
        }
        return new AbstractSpanFactory() {
            @Override
            public BorderSpan createSpan(Context context, Label label, LabelSize size) {
                return null;
            }
        };
    }
}
