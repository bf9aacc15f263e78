/*
 * Extends the AppCompat text view so that custom XML attributes build its background and shadow.
 * At construction, initFromAttributes reads the layout size and the attribute array. StyleParams
 * parses a normal, a disabled and a selected style; each becomes a GradientDrawable or
 * ColorDrawable, and these are merged into one StateListDrawable. When the layout gives a fixed
 * size, a blurred shadow bitmap is rendered once and added to the view overlay as a
 * ShadowDrawable. At draw time, onDraw centers the text together with its left and right compound
 * drawables, and shifts the shadow back by the same amount so it stays under the view.
 */
package com.valsaro.minebex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import com.valsaro.minebex.base.R;

public class AdvancedTextView extends AppCompatTextView {
    public static final int SIZE_3 = 3;
    public static final int SIZE_4 = 4;
    public static final int SIZE_5 = 5;
    public static final int SIZE_6 = 6;
    public static final int SIZE_7 = 7;
    public static final int SIZE_8 = 8;
    /**
     * Created only by applyShadow. onDraw updates its offset on every centered draw.
     */
    private ShadowDrawable shadowDrawable;
    /**
     * Captured once at the end of initFromAttributes. Compound drawables set later through code
     * are not reflected here, so onDraw ignores them.
     */
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    /**
     * Remembered so that onAttachedToWindow can relax parent clipping once the view actually has a
     * parent.
     */
    private boolean shadowEnabled;

    public AdvancedTextView(Context context) {
        this(context, null);
    }

    public AdvancedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    /**
     * Reads the layout size first because applyShadow needs fixed pixel dimensions to size its
     * bitmap. Then builds the three state drawables, applies the shadow and the bold stroke, and
     * recycles the array before any drawable is combined.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        int widthViewSize = 0;
        int heightViewSize = 0;
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                        android.R.attr.layout_width,
                        android.R.attr.layout_height});
        try {
            // For example, layout_width="100dp" at density 2 yields 200. The wrap_content and
            // match_parent values cannot be read as dimensions and land in the catch block.
            widthViewSize = arr.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            heightViewSize = arr.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            // size not given in pixels, no shadow can be drawn
            heightViewSize = 0;
        } finally {
            arr.recycle();
        }
        Drawable normalDrawable = null;
        Drawable disableDrawable = null;
        Drawable selectDrawable = null;
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.HBAdvancedTextView);
        normalDrawable = createNormalDrawable(tArray);
        disableDrawable = createDisabledDrawable(tArray);
        selectDrawable = createSelectedDrawable(tArray);
        shadowEnabled = applyShadow(tArray, widthViewSize, heightViewSize);

        setBoldSizeOrType(tArray);

        tArray.recycle();

        StateListDrawable stateListDrawable = null;
        // A StateListDrawable returns the first entry whose state set matches. Disabled is
        // therefore added before selected, so a view that is both disabled and selected shows the
        // disabled look.
        if (disableDrawable != null || selectDrawable != null) {
            stateListDrawable = new StateListDrawable();
            if (disableDrawable != null) {
                stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
            }

            if (selectDrawable != null) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
            }
        }

        Drawable finalDrawable = null;
        if (normalDrawable != null) {
            if (stateListDrawable != null) {
                // The empty state set matches every state, so it must be added last; placed first,
                // it would hide the disabled and selected entries.
                stateListDrawable.addState(new int[]{}, normalDrawable);
                finalDrawable = stateListDrawable;
            } else {
                finalDrawable = normalDrawable;
            }
        } else if (stateListDrawable != null) {
            // No normal style was given, so the background already set from android:background (or
            // a transparent fill) becomes the default state. This keeps the existing look when
            // only disabled or selected attributes are used.
            Drawable background = null;
            if (getBackground() != null) {
                background = getBackground();
            } else {
                background = new ColorDrawable(Color.TRANSPARENT);
            }
            stateListDrawable.addState(new int[]{}, background);
            finalDrawable = stateListDrawable;
        }

        if (finalDrawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(finalDrawable);
            } else {
                this.setBackgroundDrawable(finalDrawable);
            }
        }


        // Indices 0 and 2 of getCompoundDrawables are the left and right drawables. Top and bottom
        // are not tracked.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            leftDrawable = drawables[0];
        }

        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            rightDrawable = drawables[2];
        }
    }

    /**
     * Returns null when no border, radius or gradient direction was given, so callers can tell "no
     * style" apart from a styled drawable with a transparent fill.
     */
    private GradientDrawable createBorderDrawable(StyleParams styleParams) {
        if (styleParams.borderWidth == 0
                && styleParams.borderRadius == 0
                && styleParams.gradientDirection == 0
                && styleParams.radiusTopLeft == 0
                && styleParams.radiusTopRight == 0
                && styleParams.radiusBottomLeft == 0
                && styleParams.radiusBottomRight == 0) {
            //属性未赋值，返回null
            return null;
        }

        GradientDrawable border = new GradientDrawable();
        // A zero or negative width draws no stroke, so borderColor is then ignored.
        if (styleParams.borderWidth > 0) {
            border.setStroke(styleParams.borderWidth, styleParams.borderColor);
        }
        // A uniform borderRadius takes precedence: the per-corner radii are used only when
        // borderRadius is zero.
        if (styleParams.borderRadius != 0) {
            border.setCornerRadius(styleParams.borderRadius);
        } else if (styleParams.radiusTopLeft != 0
                || styleParams.radiusTopRight != 0
                || styleParams.radiusBottomLeft != 0
                || styleParams.radiusBottomRight != 0) {
            // GradientDrawable expects x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so each corner value appears twice.
            border.setCornerRadii(new float[]{
                    styleParams.radiusTopLeft, styleParams.radiusTopLeft,
                    styleParams.radiusTopRight, styleParams.radiusTopRight,
                    styleParams.radiusBottomRight, styleParams.radiusBottomRight,
                    styleParams.radiusBottomLeft, styleParams.radiusBottomLeft});
        }
        // A direction outside 1..8 gives no orientation and a transparent fill, so only the stroke
        // is visible.
        if (styleParams.getOrientation() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                border.setOrientation(styleParams.getOrientation());
                border.setColors(new int[]{styleParams.gradientStartColor, styleParams.gradientEndColor});
            } else {
                // Older platforms cannot set gradient colors here, so only the start color is used
                // as a solid fill.
                border.setColor(styleParams.gradientStartColor);
            }
        } else {
            border.setColor(Color.TRANSPARENT);
        }
        return border;
    }

    private Drawable createNormalDrawable(TypedArray tArray) {
        GradientDrawable drawable = createBorderDrawable(StyleParams.parseNormal(tArray));
        if (drawable != null) {
            // A plain background color from android:background replaces the fill set in
            // createBorderDrawable. Because setColor installs a solid color, any gradient from the
            // attributes is then lost.
            if (getBackground() instanceof ColorDrawable) {
                drawable.setColor(((ColorDrawable) getBackground()).getColor());
            }
        }
        return drawable;
    }

    private Drawable createDisabledDrawable(TypedArray tArray) {
        StyleParams styleParams = StyleParams.parseDisabled(tArray);
        GradientDrawable drawable = createBorderDrawable(styleParams);
        if (drawable != null) {
            // The value 1 is the default passed to getColor in parseDisabled and acts as the "not
            // set" marker. A disabled color of exactly 1 is therefore treated as absent.
            if (styleParams.disabledColor != 1) {
                drawable.setColor(styleParams.disabledColor);
            }

            return drawable;
        } else if (styleParams.disabledColor != 1) {
            return new ColorDrawable(styleParams.disabledColor);
        } else {
            return null;
        }
    }

    private Drawable createSelectedDrawable(TypedArray tArray) {
        StyleParams styleParams = StyleParams.parseSelected(tArray);
        GradientDrawable drawable = createBorderDrawable(styleParams);
        if (drawable != null) {
            // The value 1 is the "not set" marker from parseSelected, as with the disabled color.
            if (styleParams.selectedColor != 1) {
                drawable.setColor(styleParams.selectedColor);
            }
            return drawable;
        } else if (styleParams.selectedColor != 1) {
            return new ColorDrawable(styleParams.selectedColor);
        } else {
            return null;
        }
    }

    /**
     * Returns true only when the width and height are both positive pixel sizes, all five required
     * shadow attributes are present, and the platform supports view overlays. Any other case
     * leaves no shadow and returns false.
     */
    private boolean applyShadow(TypedArray tArray, int widthViewSize, int heightViewSize) {
        if (widthViewSize > 0 && heightViewSize > 0) {
            StyleParams styleParams = StyleParams.parseShadow(tArray);
            if (!styleParams.shadowEnabled) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Removes any earlier shadow so that repeated calls do not stack overlays.
                getOverlay().clear();

                int width = widthViewSize;
                int height = heightViewSize;
                int offsetX = styleParams.shadowOffsetX;
                int offsetY = styleParams.shadowOffsetY;
                int blur = styleParams.shadowBlur;
                int spread = styleParams.shadowSpread;
                int shadowColor = styleParams.shadowColor;
                int shadowRadius = styleParams.shadowRadius;
                final float[] aradius = new float[8];
                final float[] bradius = new float[8];
                // The bitmap is widened on each side by blur, spread and the offset. With width
                // 200, blur 10, spread 4 and offsetX 6, the result is 200 + 20*2 = 240.
                int shadowWidth = width + (blur + spread + Math.abs(offsetX)) * 2;
                int shadowHeight = height + (blur + spread + Math.abs(offsetY)) * 2;
                // These margins become the ShadowDrawable inset, so its bounds span exactly the
                // bitmap size. With the numbers above and height 100, offsetY 8, the bounds are
                // (-20, -22, 220, 122), i.e. 240 by 144.
                int shadowTop = blur + spread + Math.abs(offsetX);
                int shadowLeft = blur + spread + Math.abs(offsetY);
                Bitmap bitmap = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                // The shadow shape is the view enlarged by the spread on every side. With the
                // numbers above it starts as 208 by 108 before being offset.
                RectF rf = new RectF(0, 0, width + spread * 2, height + spread * 2);
                rf.offset(blur + offsetX + Math.abs(offsetX), blur + offsetY + Math.abs(offsetY));
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(shadowColor);
                paint.setStyle(Paint.Style.FILL);
                if (blur > 0) {
                    // The blur only softens the edges when a radius is given. With zero blur the
                    // shadow has a hard edge.
                    paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
                }
                Path path = new Path();
                for (int i = 0; i < aradius.length; i++) {
                    // Shadow corners grow with the spread so they stay concentric with the view's
                    // corners. bradius keeps the view's own radius for the clip path inside
                    // ShadowDrawable.
                    aradius[i] = shadowRadius != 0 ? shadowRadius + spread : 0;
                    bradius[i] = shadowRadius;
                }
                path.addRoundRect(rf, aradius, Path.Direction.CCW);
                canvas.drawPath(path, paint);
                shadowDrawable = new ShadowDrawable(getResources(), bitmap, new Point(shadowTop, shadowLeft),
                        new Rect(0, 0, width, height), bradius);

                // At construction the view normally has no parent yet, so this often does nothing.
                // onAttachedToWindow repeats the parent clipping change once a parent exists.
                ViewParent viewParent = getParent();
                boolean isViewGroup = viewParent instanceof ViewGroup;
                if (isViewGroup) {
                    ((ViewGroup) viewParent).setClipChildren(false);
                    ((ViewGroup) viewParent).setClipToPadding(false);
                }
                // Overlay drawables are drawn after the view's own content and may extend past its
                // bounds. That only shows when the parent does not clip children or padding, which
                // is why those flags are turned off.
                getOverlay().add(shadowDrawable);
                if (viewParent != null) {
                    viewParent.requestLayout();
                    if (isViewGroup) {
                        ((ViewGroup) viewParent).invalidate(shadowDrawable.getBounds());
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors an existing GradientDrawable in place so its stroke and corners survive. Any
        // other background, including the StateListDrawable built at construction, is replaced by
        // a plain color.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setColor(color);
        } else {
            super.setBackgroundColor(color);
        }
    }

    /**
     * Does nothing unless the background is a GradientDrawable. On older platforms only the first
     * color is applied.
     */
    public void setBackgroundColors(int[] colors) {
        if (getBackground() instanceof GradientDrawable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((GradientDrawable) getBackground()).setColors(colors);
            } else {
                ((GradientDrawable) getBackground()).setColor(colors[0]);
            }
        }
    }

    /**
     * One holder reused by every parser; each parse method fills only the fields for its own state
     * and leaves the rest at zero. The corner radii are shared attributes, so the normal, disabled
     * and selected styles always get the same per-corner values.
     */
    static class StyleParams {
        int borderWidth;
        int borderRadius;
        int radiusTopLeft;
        int radiusTopRight;
        int radiusBottomLeft;
        int radiusBottomRight;
        int borderColor;

        int gradientDirection;
        int gradientStartColor;
        int gradientEndColor;

        int disabledColor;
        int selectedColor;

        boolean shadowEnabled;
        int shadowOffsetX;
        int shadowOffsetY;
        int shadowBlur;
        int shadowSpread;
        int shadowColor;
        int shadowRadius;
        float boldStrokeWidth;

        static StyleParams parseBold(TypedArray tArray) {
            StyleParams styleParams = new StyleParams();
            float size = tArray.getFloat(R.styleable.HBAdvancedTextView_atv_bold_size, -1);
            int type = tArray.getInt(R.styleable.HBAdvancedTextView_atv_bold_type, -1);
            styleParams.boldStrokeWidth = resolveBoldSize(size, type);
            return styleParams;
        }

        static StyleParams parseNormal(TypedArray tArray) {
            StyleParams styleParams = new StyleParams();
            styleParams.borderWidth = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_border_width, 0);
            styleParams.borderRadius = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_border_radius, 0);
            // A default of -1 means an unset border color is opaque white. It only matters when a
            // positive border width is given.
            styleParams.borderColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_border_color, -1);

            styleParams.gradientDirection = tArray.getInt(R.styleable.HBAdvancedTextView_atv_gradient_direction, 0);
            styleParams.gradientStartColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_gradient_startColor, -1);
            styleParams.gradientEndColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_gradient_endColor, -1);

            parseCorners(styleParams, tArray);
            return styleParams;
        }

        static StyleParams parseDisabled(TypedArray tArray) {
            StyleParams styleParams = new StyleParams();
            styleParams.borderWidth = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_disable_border_width, 0);
            styleParams.borderRadius = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_disable_border_radius, 0);
            styleParams.borderColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_disable_border_color, -1);

            styleParams.gradientDirection = tArray.getInt(R.styleable.HBAdvancedTextView_atv_disable_gradient_direction, 0);
            styleParams.gradientStartColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_disable_gradient_startColor, -1);
            styleParams.gradientEndColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_disable_gradient_endColor, -1);

            styleParams.disabledColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_disable_color, 1);
            parseCorners(styleParams, tArray);

            return styleParams;
        }

        static StyleParams parseSelected(TypedArray tArray) {
            StyleParams styleParams = new StyleParams();
            styleParams.borderWidth = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_selected_border_width, 0);
            styleParams.borderRadius = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_selected_border_radius, 0);
            styleParams.borderColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_selected_border_color, -1);

            styleParams.gradientDirection = tArray.getInt(R.styleable.HBAdvancedTextView_atv_selected_gradient_direction, 0);
            styleParams.gradientStartColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_selected_gradient_startColor, -1);
            styleParams.gradientEndColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_selected_gradient_endColor, -1);

            styleParams.selectedColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_selected_color, 1);

            parseCorners(styleParams, tArray);

            return styleParams;
        }

        static void parseCorners(StyleParams styleParams, TypedArray tArray) {
            styleParams.radiusTopLeft = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_border_radius_top_left, 0);
            styleParams.radiusTopRight = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_border_radius_top_right, 0);
            styleParams.radiusBottomLeft = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_border_radius_bottom_left, 0);
            styleParams.radiusBottomRight = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_border_radius_bottom_right, 0);
        }

        static StyleParams parseShadow(TypedArray tArray) {
            StyleParams styleParams = new StyleParams();
            // The shadow is on only when offsets, blur, spread and color are all specified. The
            // radius is optional and defaults to square corners.
            styleParams.shadowEnabled = tArray.hasValue(R.styleable.HBAdvancedTextView_atv_shadow_xoffset)
                    && tArray.hasValue(R.styleable.HBAdvancedTextView_atv_shadow_yoffset)
                    && tArray.hasValue(R.styleable.HBAdvancedTextView_atv_shadow_blur)
                    && tArray.hasValue(R.styleable.HBAdvancedTextView_atv_shadow_spread)
                    && tArray.hasValue(R.styleable.HBAdvancedTextView_atv_shadow_color);

            styleParams.shadowOffsetX = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_shadow_xoffset, 0);
            styleParams.shadowOffsetY = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_shadow_yoffset, 0);
            styleParams.shadowBlur = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_shadow_blur, 0);
            styleParams.shadowSpread = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_shadow_spread, 0);
            styleParams.shadowColor = tArray.getColor(R.styleable.HBAdvancedTextView_atv_shadow_color, Color.TRANSPARENT);
            styleParams.shadowRadius = tArray.getDimensionPixelSize(R.styleable.HBAdvancedTextView_atv_shadow_radius, 0);
            return styleParams;
        }

        /**
         * Maps the direction attribute 1..8 to a GradientDrawable orientation. Zero and any other
         * value return null, which createBorderDrawable treats as "no gradient".
         */
        public GradientDrawable.Orientation getOrientation() {
            switch (gradientDirection) {
                case 1:
                    return GradientDrawable.Orientation.LEFT_RIGHT;
                case 2:
                    return GradientDrawable.Orientation.RIGHT_LEFT;
                case 3:
                    return GradientDrawable.Orientation.TOP_BOTTOM;
                case 4:
                    return GradientDrawable.Orientation.BOTTOM_TOP;
                case 5:
                    return GradientDrawable.Orientation.TL_BR;
                case 6:
                    return GradientDrawable.Orientation.BR_TL;
                case 7:
                    return GradientDrawable.Orientation.TR_BL;
                case 8:
                    return GradientDrawable.Orientation.BL_TR;
                default:
                    return null;
            }
        }

        /**
         * An explicit positive size wins; otherwise type 1 gives a 0.5 stroke and anything else
         * gives 0. For example, size -1 with type 1 yields 0.5.
         */
        private static float resolveBoldSize(float size, int type) {
            if (size > 0) {
                return size;
            } else {
                switch (type) {
                    case 1:
                        return 0.5F;
                    default:
                        return 0;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only views with a left or right compound drawable are re-centered; otherwise TextView
        // draws normally.
        if (leftDrawable != null || rightDrawable != null) {
            String text = getText().toString();
            // Measures the whole text as one line, then adds each drawable's intrinsic width plus
            // the compound padding. The result is the width of the text-and-icons group.
            float textWidth = getPaint().measureText(text);

            int measuredWidth = getWidth();
            int compoundPadding = getCompoundDrawablePadding();

            if (leftDrawable != null) {
                textWidth += compoundPadding + leftDrawable.getIntrinsicWidth();
            }

            if (rightDrawable != null) {
                textWidth += compoundPadding + rightDrawable.getIntrinsicWidth();
            }

            // For example, a 300 px view with 100 px of text and a 24 px left icon at padding 8
            // leaves 300 - 132 = 168. The content is laid out flush left and shifted by 84.
            float textOffsetX = measuredWidth - textWidth;

            int offset = (int) (measuredWidth - textWidth);

            // Setting padding requests a new layout, so it is set only when it changes; otherwise
            // every draw would trigger another layout. This also resets the left, top and bottom
            // padding to zero.
            if (offset != getPaddingRight()) {
                setPadding(0, 0, offset, 0);
            }

            // The translation is not undone before the overlay draws, so setOffset shifts the
            // shadow back by the same amount to keep it aligned with the view.
            canvas.translate(textOffsetX / 2f, 0);

            if (shadowDrawable != null) {
                shadowDrawable.setOffset(-textOffsetX / 2f, 0);
            }

        }
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Parent clipping is relaxed here as well, because the parent is normally unknown during
        // construction when applyShadow runs.
        if (shadowEnabled) {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).setClipChildren(false);
                ((ViewGroup) viewParent).setClipToPadding(false);
                ((ViewGroup) viewParent).invalidate();
            }
        }
    }

    /**
     * Always switches the text paint to fill-and-stroke, so the stroke width from parseBold
     * thickens the glyphs. A width of 0 keeps the regular weight.
     */
    private void setBoldSizeOrType(TypedArray tArray) {
        StyleParams styleParams = StyleParams.parseBold(tArray);
        TextPaint textPaint = getPaint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(styleParams.boldStrokeWidth);
    }


    private static final class ShadowDrawable extends BitmapDrawable {
        private float offsetX;
        private float offsetY;
        /**
         * Holds the view's own rounded rectangle in view coordinates. draw cuts it out so the
         * shadow only appears around the view, not beneath a translucent background.
         */
        private Path clipPath;
        private int insetX;
        private int insetY;

        private ShadowDrawable(Resources resources, Bitmap bitmap, Point inset,
                               Rect bounds, float[] cornerRadius) {
            super(resources, bitmap);
            this.insetX = inset.x;
            this.insetY = inset.y;
            this.clipPath = new Path();
            clipPath.addRoundRect(new RectF(0, 0, bounds.width(), bounds.height()),
                    cornerRadius, Path.Direction.CCW);
            // Bounds reach past the view by the inset on each side, matching the bitmap size so it
            // is drawn without scaling.
            setBounds(-insetX, -insetY, bounds.width() + insetX, bounds.height() + insetY);
        }

        /**
         * Set from onDraw to cancel the canvas translation used for centering the text.
         */
        public void setOffset(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
        }

        @Override
        public void draw(Canvas canvas) {
            // Saving first ensures that the translation and both clips are undone before later
            // overlay drawing.
            canvas.save();
            canvas.translate(offsetX, offsetY);
            Rect rect = canvas.getClipBounds();
            rect.inset(-insetX, -insetY);
            canvas.clipRect(rect, Region.Op.INTERSECT);
            // The DIFFERENCE clip removes the area inside the view's shape, leaving only the
            // shadow that falls outside it.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
