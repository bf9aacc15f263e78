/*
 * Builds Picasso transformations that crop an image to rounded corners or an oval and draw a
 * border around it. The setters fill in fields, and build() returns a transformation that hands
 * those settings to the library's RoundedDrawable each time it runs. The anonymous transformation reads
 * the builder's fields when transform() or key() is called, not when build() runs. So setter calls
 * made after build() still change the transformation that was returned.
 */
package com.makeramen;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.Transformation;

/**
 * A builder for creating instance of {@link com.squareup.picasso.Transformation} that round
 * corners of and adds border to a given image.
 */
public final class RoundedTransformationBuilder {
    /**
     * Stored in pixels; setCornerRadiusDp converts dp to pixels before storing here.
     */
    private float cornerRadius = 0;
    private boolean oval = false;
    private float borderWidth = 0;
    /**
     * Kept as a ColorStateList so both setBorderColor overloads store the same type; an int colour
     * is wrapped as a single-colour list.
     */
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Comes from the system resources, not an app context, and is used only to convert dp values
     * to pixels in the Dp setters.
     */
    private final DisplayMetrics displayMetrics;

    public RoundedTransformationBuilder() {
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    /**
     * @param scaleType the desired scaleType, default is {@link android.widget.ImageView.ScaleType#FIT_CENTER}
     */
    public RoundedTransformationBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * @param cornerRadius in pixels as a float, default is 0px
     */
    public RoundedTransformationBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * @param cornerRadius in dp as a float, default is 0px
     */
    public RoundedTransformationBuilder setCornerRadiusDp(float cornerRadius) {
        // The dp value is scaled by screen density, so 8dp at density 2.0 is stored as 16px.
        this.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, displayMetrics);
        return this;
    }

    /**
     * @param borderWidth in pixels, default is 0px - no border
     */
    public RoundedTransformationBuilder setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    /**
     * @param borderWidth in dp as a float, default is 0px - no border
     */
    public RoundedTransformationBuilder setBorderWidthDp(float borderWidth) {
        // Converted the same way as the corner radius, so 1.5dp at density 2.0 becomes a 3px
        // border.
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, displayMetrics);
        return this;
    }

    /**
     * @param borderColor in ColorInt, default is black
     */
    public RoundedTransformationBuilder setBorderColor(int borderColor) {
        this.borderColor = ColorStateList.valueOf(borderColor);
        return this;
    }

    /**
     * @param borderColor as a ColorStateList, default is black
     */
    public RoundedTransformationBuilder setBorderColor(ColorStateList borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    /**
     * @param oval makes a circle/ellipse
     */
    public RoundedTransformationBuilder setOval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                // Scale type, radius, border and oval flag are applied to the processor in one
                // chain, and toBitmap() produces the output.
                Bitmap result = RoundedDrawable.fromBitmap(bitmap)
                        .setScaleType(scaleType)
                        .setCornerRadius(cornerRadius)
                        .setBorderWidth(borderWidth)
                        .setBorderColor(borderColor)
                        .setOval(oval)
                        .toBitmap();
                // Picasso expects the input to be recycled when a different bitmap is returned. If
                // the processor returned the same object, recycling it would destroy the result.
                if (!bitmap.equals(result)) {
                    bitmap.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this key to tell cached results apart, so each setting that changes
                // the output needs to appear in it.
                return new StringBuilder()
                        .append("r:").append(cornerRadius)
                        .append("b:").append(borderWidth)
                        .append("c:").append(borderColor)
                        .append("o:").append(oval)
                        .append("s:").append(scaleType)
                        .toString();
            }
        };

    }
}
