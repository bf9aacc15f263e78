/*
 * Draws a remotely loaded bitmap inline in a TextView, sized and styled from a JSON object holding
 * CSS-like width, height, margin, padding, border and a fill-or-fit content mode. applyAttributes
 * parses that object and sets provisional bounds. loadImage records the text line height, fetches
 * the bitmap, derives any unset dimension from its aspect ratio, resets the bounds, installs a
 * shader and relayouts the TextView. draw maps the chosen bitmap region into the content box
 * through a scale-and-translate matrix. A size of -1 means unset, so applyAttributes must run
 * before the load finishes, or both sizes stay 0.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import autumn.style.util.ColorParser;
import autumn.style.util.SizeParser;

import com.minebex.android.hbautumn.utils.AutumnImageLoader;
import com.facebook.yoga.android.YogaLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class UrlBitmapDrawable extends BitmapDrawable {

    private static final String SCALE_ASPECT_FILL = "scale-aspect-fill";
    private static final String SCALE_ASPECT_FIT = "scale-aspect-fit";

    /**
     * Box size in pixels, excluding margins; -1 means not given, and loadImage fills it in from
     * the bitmap.
     */
    private int width, height;
    /**
     * Bitmap size scaled to screen density; 0 before loading and -1 when the loader delivered a
     * null bitmap.
     */
    private int bitmapWidth, bitmapHeight;
    private BitmapShader shader;
    private Bitmap sourceBitmap;
    /**
     * Any value other than scale-aspect-fit is drawn as aspect fill, cropping the bitmap to cover
     * the box.
     */
    private String contentMode = SCALE_ASPECT_FILL;

    //edge
    private int marginLeft, marginTop, marginRight, marginBottom;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int borderWidth = 0;
    private String borderRadius = "";
    /**
     * Eight floats, an x and y radius per corner, in the layout that Path.addRoundRect expects.
     */
    private float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private String borderColor = "#000000";

    //drawContent
    private RectF contentRect = new RectF();
    private Path path = new Path();
    private RectF strokeRect = new RectF();
    private float[] strokeRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint;
    private Matrix matrix;
    /**
     * Height of one text line of the hosting TextView; the bounds are never shorter than this, so
     * the image fills at least a full line.
     */
    private int lineHeight;

    private OnLoadListener onLoadListener;

    public UrlBitmapDrawable() {
        super();
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ColorParser.parseColor(borderColor));
        matrix = new Matrix();
    }

    /**
     * Returns the outer width including margins, e.g. width 100 with margins 8 and 4 gives 112; an
     * unset width uses the bitmap width, and yields 0 when the bitmap failed to load.
     */
    private int computeTotalWidth() {
        if (width < 0) {
            if (width == -1) {
                if (bitmapWidth == -1) {
                    return 0;
                } else {
                    return bitmapWidth + marginLeft + marginRight;
                }
            } else {
                return 0;
            }
        } else {
            return width + marginLeft + marginRight;
        }
    }

    /**
     * Same rule as computeTotalWidth but vertical: height plus top and bottom margins, the bitmap
     * height when unset, or 0 for a null bitmap.
     */
    private int computeTotalHeight() {
        if (height < 0) {
            if (height == -1) {
                if (bitmapHeight == -1) {
                    return 0;
                } else {
                    return bitmapHeight + marginTop + marginBottom;
                }
            } else {
                return 0;
            }
        } else {
            return height + marginTop + marginBottom;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Nothing is drawn until a load succeeds with a non-null bitmap, so a failed load leaves a
        // blank space of the current bounds.
        if(sourceBitmap==null){
            return;
        }

        // Paired with restore at the end so the matrix concatenated below does not leak into the
        // TextView's later drawing.
        canvas.save();

        int finalWidth = width < 0 ? bitmapWidth : width;
        int finalHeight = height < 0 ? bitmapHeight : height;

        // The border takes one full borderWidth on each side inside the box, e.g. width 120,
        // padding 10 and 10, border 2 gives 96.
        int contentWidth = finalWidth - paddingLeft - paddingRight - borderWidth * 2;
        int contentHeight = finalHeight - paddingTop - paddingBottom - borderWidth * 2;

        float dx = 0, dy = 0, ratio = 1f;
        if (TextUtils.equals(SCALE_ASPECT_FIT, contentMode)) {
            // Fit only ever shrinks: a bitmap smaller than the content box keeps ratio 1 and is
            // centred. E.g. bitmap 200x100 in a 96x96 box gives ratio min(0.48, 0.96) = 0.48, a
            // 96x48 image, dx 0 and dy 24.
            if (bitmapWidth > contentWidth || bitmapHeight > contentHeight) {
                ratio = Math.min((contentWidth * 1f / bitmapWidth), (contentHeight * 1f / bitmapHeight));
            }
            dx = Math.round((contentWidth - ratio * bitmapWidth) * 0.5f);
            dy = Math.round((contentHeight - ratio * bitmapHeight) * 0.5f);
            contentRect.set(0, 0, bitmapWidth, bitmapHeight);
        } else {
            // Cross-multiplication compares aspect ratios without float division; true when the
            // bitmap is relatively wider than the box, so it is scaled to the box height and
            // cropped at the sides.
            if ((bitmapWidth * contentHeight) > (contentWidth * bitmapHeight)) {
                ratio = (contentHeight * 1f / bitmapHeight);
                // Width of the bitmap slice, in bitmap pixels, that matches the box aspect. E.g.
                // bitmap 200x100 in a 96x96 box gives ratio 0.96 and limitWidth 100, so
                // contentRect spans x 50 to 150.
                int limitWidth = contentWidth * bitmapHeight / contentHeight;
                contentRect.set(
                        (bitmapWidth - limitWidth) / 2, 0,
                        (bitmapWidth - limitWidth) / 2 + limitWidth,
                        bitmapHeight
                );
                // Negative offset that shifts the scaled bitmap so the cropped slice starts at the
                // box edge. In the 200x100 example dx is (96 - 192) / 2 = -48, and bitmap x 50
                // lands at 50 * 0.96 - 48 = 0.
                dx = (contentWidth - ratio * bitmapWidth) * 0.5f;
                dy = 0;
            } else {
                // Bitmap is relatively taller or equal, so it is scaled to the box width and
                // cropped equally at top and bottom.
                ratio = (contentWidth * 1f / bitmapWidth);
                int limitHeight = contentHeight * bitmapWidth / contentWidth;
                contentRect.set(
                        0, (bitmapHeight - limitHeight) / 2,
                        bitmapWidth, (bitmapHeight - limitHeight) / 2 + limitHeight
                );
                dx = 0;
                dy = (contentHeight - ratio * bitmapHeight) * 0.5f;
            }
        }

        //最终draw的起点位置
        float finalLeft = dx + (marginLeft + paddingLeft + borderWidth);
        float finalTop = dy + (marginTop + paddingTop + borderWidth);
        // The full line height is compared with the outer height; when the line is taller, the
        // image is pushed down by half the difference, e.g. a line of 60 and an outer height of 40
        // shifts it 10 pixels.
        int finalHeightWithMargin = finalHeight + marginTop + marginBottom;

        //单行垂直居中
        if (lineHeight > finalHeightWithMargin) {
            finalTop += (lineHeight - finalHeightWithMargin) / 2;
        }

        //定位到目标区域
        matrix.setScale(ratio, ratio);
        matrix.postTranslate(finalLeft, finalTop);
        canvas.concat(matrix);

        //draw内容区域，对经过缩放，因此缩放后的实际的border width为 borderWidth / ratio
        float[] drawRadii = new float[radii.length];
        // Screen-sized radii and border width are divided by ratio so they keep their screen size
        // after scaling; the fill radius is reduced by one border width so its corners sit inside
        // the stroke.
        for (int i = 0; i < radii.length; i++) {
            strokeRadii[i] = radii[i] / ratio;
            drawRadii[i] = strokeRadii[i] - borderWidth / ratio;
        }

        path.reset();
        path.addRoundRect(contentRect, drawRadii, Path.Direction.CW);
        // fillPaint carries the bitmap shader, so filling the rounded path paints the selected
        // bitmap region clipped to the rounded corners.
        canvas.drawPath(path, fillPaint);

        //draw-border
        if (borderWidth > 0) {
            path.reset();
            strokeRect.set(contentRect);
            // A stroke is centred on its path, so growing the rectangle by half a stroke width
            // puts the whole stroke just outside contentRect, in the band that the content size
            // reserved for the border.
            strokeRect.inset(-(borderWidth / ratio) / 2, -(borderWidth / ratio) / 2);
            path.addRoundRect(strokeRect, strokeRadii, Path.Direction.CW);
            strokePaint.setStrokeWidth(borderWidth / ratio);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
    }

    public void loadImage(final Context context, String imageUrl, final TextView textView) {
        // One line's height is descent minus ascent from the TextView's current paint, taken
        // before the asynchronous load starts.
        lineHeight = textView.getPaint().getFontMetricsInt().descent - textView.getPaint().getFontMetricsInt().ascent;
        AutumnImageLoader.loadBitmap(context, imageUrl, new AutumnImageLoader.AtmnImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                sourceBitmap = bitmap;
                if (sourceBitmap != null) {
                    // Scaled to the display density, so the natural size is in screen pixels
                    // rather than raw bitmap pixels.
                    bitmapWidth = bitmap.getScaledWidth(context.getResources().getDisplayMetrics());
                    bitmapHeight = bitmap.getScaledHeight(context.getResources().getDisplayMetrics());
                } else {
                    bitmapWidth = -1;
                    bitmapHeight = -1;
                }

                // Both sizes unset shows the bitmap at natural size; one unset is derived from the
                // other keeping the aspect ratio and forces fit mode. E.g. height 50 with a
                // 200x100 bitmap gives width 50 * 200 / 100 = 100.
                if (width < 0 && height < 0) {
                    //如果宽、高都没有设置，则按照原图的尺寸来展现
                    width = bitmapWidth;
                    height = bitmapHeight;
                } else if (width < 0) {
                    //如果没有设置宽度，则根据高度进行原比计算
                    width = height * bitmapWidth / bitmapHeight;
                    contentMode = SCALE_ASPECT_FIT;
                } else if (height < 0) {
                    //同上
                    height = width * bitmapHeight / bitmapWidth;
                    contentMode = SCALE_ASPECT_FIT;
                }

                // Bounds cover the outer box and are at least one text line tall, so the TextView
                // reserves that much room for the image.
                setBounds(0, 0, computeTotalWidth(),
                        lineHeight > computeTotalHeight() ? lineHeight : computeTotalHeight()
                );
                if (sourceBitmap != null) {
                    // CLAMP repeats the edge pixels outside the bitmap, so any area past
                    // contentRect shows stretched edges rather than a repeated tile.
                    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    fillPaint.setShader(shader);
                }

                // A Yoga parent is told about the text view as well, so its layout is computed
                // again around the new drawable bounds.
                if (textView.getParent() instanceof YogaLayout) {
                    ((YogaLayout) textView.getParent()).invalidate(textView);
                }

                textView.requestLayout();
                textView.invalidate();

                // The listener is notified only after bounds, shader and relayout requests are in
                // place, and only on success.
                if (onLoadListener != null) {
                    onLoadListener.onLoaded();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Only keys present in the object are applied, so margins, padding, border and content mode
     * keep earlier values when absent; width and height alone are reset to -1 when missing.
     */
    public void applyAttributes(Context context, JsonObject attributeData) {
        // For width, height, margin and padding, the -autumn- key wins over the plain key.
        if (attributeData.has("-autumn-width") || attributeData.has("width")) {
            final String strWidth = attributeData.has("-autumn-width") ?
                    attributeData.get("-autumn-width").getAsString().trim() :
                    attributeData.get("width").getAsString().trim();
            width = SizeParser.parseSize(context, strWidth);
        } else {
            width = -1;
        }
        if (attributeData.has("-autumn-height") || attributeData.has("height")) {
            final String strHeight = attributeData.has("-autumn-height") ?
                    attributeData.get("-autumn-height").getAsString().trim() :
                    attributeData.get("height").getAsString().trim();
            height = SizeParser.parseSize(context, strHeight);
        } else {
            height = -1;
        }

        //<editor-fold desc="margin attributes">
        if (attributeData.has("-autumn-margin") || attributeData.has("margin")) {
            String key = "-autumn-margin";
            if (!attributeData.has(key)) {
                key = "margin";
            }
            if (attributeData.get(key).isJsonPrimitive()) {
                final String strMargin = attributeData.get(key).getAsString().trim();
                // A string with an arithmetic operator is parsed as one expression for all four
                // sides, before any split on spaces; a negative value such as -4 also takes this
                // branch.
                if (strMargin.contains("+") || strMargin.contains("-") || strMargin.contains("*") || strMargin.contains("/")) {
                    marginLeft = SizeParser.parseSize(context, strMargin);
                    marginTop = SizeParser.parseSize(context, strMargin);
                    marginRight = SizeParser.parseSize(context, strMargin);
                    marginBottom = SizeParser.parseSize(context, strMargin);
                } else if (strMargin.contains(" ")) {
                    // Space-separated values run top, right, bottom, left; fewer than four parts
                    // leaves every margin unchanged and parts beyond four are ignored.
                    String[] values = strMargin.split(" ");
                    if (values.length >= 4) {
                        marginTop = SizeParser.parseSize(context, values[0]);
                        marginRight = SizeParser.parseSize(context, values[1]);
                        marginBottom = SizeParser.parseSize(context, values[2]);
                        marginLeft = SizeParser.parseSize(context, values[3]);
                    }
                } else {
                    marginLeft = SizeParser.parseSize(context, strMargin);
                    marginTop = SizeParser.parseSize(context, strMargin);
                    marginRight = SizeParser.parseSize(context, strMargin);
                    marginBottom = SizeParser.parseSize(context, strMargin);
                }
            } else if (attributeData.get(key).isJsonArray()) {
                JsonArray jsonArray = attributeData.get(key).getAsJsonArray();
                // Array form uses the same top, right, bottom, left order, so index 3 is the left
                // side.
                marginLeft = SizeParser.parseSize(context, jsonArray.get(3).getAsString());
                marginTop = SizeParser.parseSize(context, jsonArray.get(0).getAsString());
                marginRight = SizeParser.parseSize(context, jsonArray.get(1).getAsString());
                marginBottom = SizeParser.parseSize(context, jsonArray.get(2).getAsString());
            }
        }

        // Per-side keys run after the shorthand and override it for their side.
        if (attributeData.has("-autumn-margin-left")) {
            marginLeft = SizeParser.parseSize(context, attributeData.get("-autumn-margin-left").getAsString());
        } else if (attributeData.has("margin-left")) {
            marginLeft = SizeParser.parseSize(context, attributeData.get("margin-left").getAsString());
        }

        if (attributeData.has("-autumn-margin-top")) {
            marginTop = SizeParser.parseSize(context, attributeData.get("-autumn-margin-top").getAsString());
        } else if (attributeData.has("margin-top")) {
            marginTop = SizeParser.parseSize(context, attributeData.get("margin-top").getAsString());
        }

        if (attributeData.has("-autumn-margin-right")) {
            marginRight = SizeParser.parseSize(context, attributeData.get("-autumn-margin-right").getAsString());
        } else if (attributeData.has("margin-right")) {
            marginRight = SizeParser.parseSize(context, attributeData.get("margin-right").getAsString());
        }

        if (attributeData.has("-autumn-margin-bottom")) {
            marginBottom = SizeParser.parseSize(context, attributeData.get("-autumn-margin-bottom").getAsString());
        } else if (attributeData.has("margin-bottom")) {
            marginBottom = SizeParser.parseSize(context, attributeData.get("margin-bottom").getAsString());
        }
        //</editor-fold>

        //<editor-fold desc="padding attributes">
        if (attributeData.has("-autumn-padding") || attributeData.has("padding")) {
            String key = "-autumn-padding";
            if (!attributeData.has(key)) {
                key = "padding";
            }
            if (attributeData.get(key).isJsonPrimitive()) {
                final String strPadding = attributeData.get(key).getAsString().trim();
                // Same parsing rules as the margin shorthand above: an expression applies to all
                // sides, spaced values run top, right, bottom, left.
                if (strPadding.contains("+") || strPadding.contains("-") || strPadding.contains("*") || strPadding.contains("/")) {
                    paddingLeft = SizeParser.parseSize(context, strPadding);
                    paddingTop = SizeParser.parseSize(context, strPadding);
                    paddingRight = SizeParser.parseSize(context, strPadding);
                    paddingBottom = SizeParser.parseSize(context, strPadding);
                } else if (strPadding.contains(" ")) {
                    String[] values = strPadding.split(" ");
                    if (values.length >= 4) {
                        paddingTop = SizeParser.parseSize(context, values[0]);
                        paddingRight = SizeParser.parseSize(context, values[1]);
                        paddingBottom = SizeParser.parseSize(context, values[2]);
                        paddingLeft = SizeParser.parseSize(context, values[3]);
                    }
                } else {
                    paddingLeft = SizeParser.parseSize(context, strPadding);
                    paddingTop = SizeParser.parseSize(context, strPadding);
                    paddingRight = SizeParser.parseSize(context, strPadding);
                    paddingBottom = SizeParser.parseSize(context, strPadding);
                }
            } else if (attributeData.get(key).isJsonArray()) {
                JsonArray jsonArray = attributeData.get(key).getAsJsonArray();
                paddingLeft = SizeParser.parseSize(context, jsonArray.get(3).getAsString());
                paddingTop = SizeParser.parseSize(context, jsonArray.get(0).getAsString());
                paddingRight = SizeParser.parseSize(context, jsonArray.get(1).getAsString());
                paddingBottom = SizeParser.parseSize(context, jsonArray.get(2).getAsString());
            }
        }

        // Per-side padding keys override the shorthand, the -autumn- form winning.
        if (attributeData.has("-autumn-padding-left")) {
            paddingLeft = SizeParser.parseSize(context, attributeData.get("-autumn-padding-left").getAsString());
        } else if (attributeData.has("padding-left")) {
            paddingLeft = SizeParser.parseSize(context, attributeData.get("padding-left").getAsString());
        }

        if (attributeData.has("-autumn-padding-top")) {
            paddingTop = SizeParser.parseSize(context, attributeData.get("-autumn-padding-top").getAsString());
        } else if (attributeData.has("padding-top")) {
            paddingTop = SizeParser.parseSize(context, attributeData.get("padding-top").getAsString());
        }

        if (attributeData.has("-autumn-padding-right")) {
            paddingRight = SizeParser.parseSize(context, attributeData.get("-autumn-padding-right").getAsString());
        } else if (attributeData.has("padding-right")) {
            paddingRight = SizeParser.parseSize(context, attributeData.get("padding-right").getAsString());
        }

        if (attributeData.has("-autumn-padding-bottom")) {
            paddingBottom = SizeParser.parseSize(context, attributeData.get("-autumn-padding-bottom").getAsString());
        } else if (attributeData.has("padding-bottom")) {
            paddingBottom = SizeParser.parseSize(context, attributeData.get("padding-bottom").getAsString());
        }
        //</editor-fold>

        if (attributeData.has("border-width")) {
            borderWidth = SizeParser.parseSize(context, attributeData.get("border-width").getAsString());
        } else if (attributeData.has("-autumn-border-width")) {
            borderWidth = SizeParser.parseSize(context, attributeData.get("-autumn-border-width").getAsString());
        }
        // Negative widths are clamped to 0, which also turns off the stroke in draw.
        borderWidth = borderWidth <= 0 ? 0 : borderWidth;
        // Stroke width here is in screen pixels; draw replaces it with the width divided by ratio
        // before stroking.
        strokePaint.setStrokeWidth(borderWidth);
        if (attributeData.has("border-radius")) {
            borderRadius = attributeData.get("border-radius").getAsString().trim();
        } else if (attributeData.has("-autumn-border-radius")) {
            borderRadius = attributeData.get("-autumn-border-radius").getAsString().trim();
        }
        if (!TextUtils.isEmpty(borderRadius)) {
            float[] radiusValues = ColorParser.parseBorderRadius(borderRadius, context);
            // Each parsed corner radius is used for both x and y, expanding four corners to the
            // eight values addRoundRect takes.
            radii = new float[]{radiusValues[0], radiusValues[0],
                    radiusValues[1], radiusValues[1],
                    radiusValues[2], radiusValues[2],
                    radiusValues[3], radiusValues[3],
            };
        }
        if (attributeData.has("border-color")) {
            borderColor = attributeData.get("border-color").getAsString();
        }
        // Colour is applied on every call, so a colour given earlier persists until replaced.
        strokePaint.setColor(ColorParser.parseColor(borderColor));
        if (attributeData.has("content-mode")) {
            contentMode = attributeData.get("content-mode").getAsString();
        }

        // Bounds set here rely on the bitmap size known so far (0 before any load) and are set
        // again in loadImage once the bitmap arrives.
        setBounds(0, 0, computeTotalWidth(),
                lineHeight > computeTotalHeight() ? lineHeight : computeTotalHeight()
        );
    }

    /**
     * Callback fired once per successful load, after the drawable has been resized and the
     * TextView asked to relayout.
     */
    public interface OnLoadListener {
        void onLoaded();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }
}
