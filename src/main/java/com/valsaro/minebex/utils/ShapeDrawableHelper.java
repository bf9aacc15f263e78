/*
 * Builds a GradientDrawable from settings collected in a fluent Builder and sets it as a view's
 * background. The Builder stores stroke, corner radius, solid fill and gradient values, using -1
 * for fields that are not set. build only wraps the builder and its view; apply is what creates
 * the drawable and installs it. Setters that take resource ids resolve colors immediately through
 * AppGlobals.context.
 */
package com.valsaro.minebex.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.valsaro.minebex.AppGlobals;

public class ShapeDrawableHelper {

    public static class Builder {

        /**
         * -1 matches NO_VALUE, which buildDrawable treats as not set. Colors use separate flags,
         * since -1 is also opaque white.
         */
        private int strokeWidth = -1;
        private int strokeColor = -1;
        private int cornerRadius = -1;
        private int solidColor = -1;
        private boolean strokeColorSet;
        private boolean solidColorSet;
        /**
         * Orientation and gradientColors are set together, and only by the gradient setters.
         */
        private GradientDrawable.Orientation orientation;
        private int[] gradientColors;
        private View view;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public Builder setStrokeColorRes(int strokeColorRes) {
            // The color is looked up now, so a later configuration change does not update it.
            strokeColor = AppGlobals.context.getResources().getColor(strokeColorRes);
            strokeColorSet = true;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            this.strokeColorSet = true;
            return this;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public Builder setSolidColorRes(int solidColorRes) {
            solidColor = AppGlobals.context.getResources().getColor(solidColorRes);
            solidColorSet = true;
            return this;
        }

        public Builder setSolidColor(int solidColor) {
            this.solidColor = solidColor;
            this.solidColorSet = true;
            return this;
        }

        public int getSolidColor() {
            return solidColor;
        }

        public Builder setGradientColorsRes(GradientDrawable.Orientation orientation, @ColorRes int[] gradientColorResIds) {
            // A null or empty id array leaves any earlier gradient and orientation unchanged.
            if (gradientColorResIds == null || gradientColorResIds.length == 0) {
                return this;
            }

            this.orientation = orientation;
            this.gradientColors = new int[gradientColorResIds.length];
            for (int i = 0; i < gradientColors.length; i++) {
                // Each id is resolved in order, so colors[i] matches ids[i].
                final Resources res = AppGlobals.context.getResources();
                gradientColors[i] = res.getColor(gradientColorResIds[i]);
            }
            return this;
        }

        public Builder setGradientColors(GradientDrawable.Orientation orientation, @ColorInt int[] gradientColors) {
            if (gradientColors == null || gradientColors.length == 0) {
                return this;
            }

            this.orientation = orientation;
            this.gradientColors = new int[gradientColors.length];
            // Copies the caller's array, so changing it afterwards does not alter the builder;
            // getGradientColors returns the stored array itself.
            System.arraycopy(gradientColors, 0, this.gradientColors, 0, this.gradientColors.length);
            return this;
        }

        public GradientDrawable.Orientation getOrientation() {
            return orientation;
        }

        public int[] getGradientColors() {
            return gradientColors;
        }

        public ShapeDrawableHelper build() {
            // The helper keeps this builder by reference, so later setter calls change what a
            // later apply draws; nothing is drawn until apply runs.
            return new ShapeDrawableHelper(view, this);
        }
    }

    public static final int NO_VALUE = -1;
    public static final int VALUE_ONE = 1;

    /**
     * These sizes are computed once, when the class loads, through CommonUtils.dpToPx.
     */
    public static final int STROKE_WIDTH_THIN = CommonUtils.dpToPx(1.5f);
    public static final int STROKE_WIDTH_HAIRLINE = CommonUtils.dpToPx(0.5f);

    public static final int CORNER_RADIUS_SMALL = CommonUtils.dpToPx(2f);
    public static final int CORNER_RADIUS_MEDIUM = CommonUtils.dpToPx(4f);

    public static final int TEXT_SIZE_SMALL = CommonUtils.dpToPx(11f);
    public static final int TEXT_SIZE_LARGE = CommonUtils.dpToPx(13f);

    public static final int HEIGHT_LARGE = CommonUtils.dpToPx(50f);

    private View targetView;
    private Builder builder;

    public ShapeDrawableHelper(View targetView, Builder builder) {
        this.targetView = targetView;
        this.builder = builder;
    }

    public void apply() {
        // Does nothing when there is no view or no builder, for example a Builder created with a
        // null view.
        if (targetView != null && builder != null) {
            Drawable drawable = buildDrawable(builder);

            // setBackground exists only from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                targetView.setBackground(drawable);
            } else {
                targetView.setBackgroundDrawable(drawable);
            }
        }
    }

    private Drawable buildDrawable(Builder builder) {
        if (builder == null) {
            return null;
        }

        GradientDrawable drawable;
        // A gradient needs both orientation and colors, so setGradientColorsRes with a null
        // orientation yields a plain drawable.
        if (builder.getOrientation() != null && builder.getGradientColors() != null) {
            drawable = new GradientDrawable(builder.getOrientation(), builder.getGradientColors());
        } else {
            drawable = new GradientDrawable();
        }

        if (builder.getCornerRadius() != NO_VALUE) {
            drawable.setCornerRadius(builder.getCornerRadius());
        }

        // A border is drawn only when both width and color are set; for example, width 3 with no
        // color gives no border.
        if (builder.getStrokeWidth() != NO_VALUE && builder.strokeColorSet) {
            drawable.setStroke(builder.getStrokeWidth(), builder.getStrokeColor());
        }

        // The solid fill is applied after any gradient colors were passed to the constructor.
        if (builder.solidColorSet) {
            drawable.setColor(builder.getSolidColor());
        }

        return drawable;
    }
}
