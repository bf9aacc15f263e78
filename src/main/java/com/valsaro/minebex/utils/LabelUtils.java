/*
 * Renders promotion and label images into a LinearLayout, and prefixes TextView text with an image
 * or a drawn tag using spans. Image widths are scaled from a 750-unit design width to the real
 * screen width, and heights keep the aspect ratio from the server or from the bitmap.
 * Image-loading callbacks fill in views and text later, so sizes or text can change after a method
 * returns. The tag methods measure text with the shared getLabelPaint, so the tag background fits
 * the text drawn inside it.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.beifanli.base.utils.BdUtils.CenteredImageSpan;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.model2.IconPromotion;
import com.valsaro.minebex.model2.LabelItem;
import com.valsaro.minebex.model2.ProductSelfIcon;

import java.util.List;

public class LabelUtils {

    // 判断是否屏蔽促销标签
    public static boolean isPromotionHidden(IconPromotion promotion) {
        // 为空则屏蔽，否则需判断开始和结束时间
        if (TextUtils.isEmpty(promotion.mIcon) || promotion.mIconFilter) {
            // An empty icon URL or the filter flag hides the promotion whatever its times are;
            // promotion must not be null, since its fields are read directly.
            return true;
        } else if (promotion.mGmtBegin > 0 && promotion.mGmtEnd > 0) {
            // 存在开始和结束时间，则需要做时间校验
            if (TimeUtils.diffFromNow(promotion.mGmtBegin) < 0 || TimeUtils.diffFromNow(promotion.mGmtEnd) > 0) {
                // 当前时间不在可显示时间范围
                return true;
            }
        }
        // When the begin or end time is zero or less, no time check runs and the promotion is
        // shown.
        return false;
    }

    // 显示促销标签
    public static void showIconPromotions(Context context, List<IconPromotion> promotions, LinearLayout llLabelContainer) {
        // If either is null, the method returns without touching the container; a null or empty
        // list instead hides the container with GONE.
        if (context == null || llLabelContainer == null) {
            return;
        }
        if (promotions != null && promotions.size() > 0) {
            llLabelContainer.setVisibility(View.VISIBLE);
            // Old icons are removed before the refill, so repeated calls on the same container do
            // not stack icons.
            llLabelContainer.removeAllViews();
            // The screen width is read once here and reused by every icon, including the load
            // callbacks below.
            int screenWidth = CommonUtils.getScreenWidth(AppGlobals.getApplication());
            for (IconPromotion promotion : promotions) {
                // If every promotion is hidden, the container stays VISIBLE but empty.
                if (isPromotionHidden(promotion)) {
                    continue;
                }

                final ImageView iconView = new ImageView(context);
                iconView.setScaleType(ScaleType.FIT_XY);

                String icon = promotion.mIcon;
                if (promotion.mIconWidth != 0 && promotion.mIconHeight != 0) {
                    // With a known size, the width scales from the 750 design width and the height
                    // keeps the ratio: mIconWidth 120 and mIconHeight 36 on a 1080-pixel screen
                    // give 120*1080/750 = 172 and 36*172/120 = 51, with integer division
                    // truncating both.
                    int width = promotion.mIconWidth * screenWidth / 750;
                    int height = promotion.mIconHeight * width / promotion.mIconWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    iconView.setLayoutParams(params);

                    ImageLoader.with(context).load(icon).asIcon().into(iconView);
                } else {
                    // With an unknown size, the view is added right away with no layout params,
                    // and its size is set only once the bitmap arrives.
                    ImageLoader.with(context).load(icon).asIcon().setListener(new ImageLoaderListener() {
                        @Override
                        public void onLoadStarted(View view) {
                        }

                        @Override
                        public void onLoadSuccessed(View view, String url, Object result) {
                            if (result != null && result instanceof Bitmap) {
                                Bitmap sourceBitmap = (Bitmap) result;
                                // The bitmap width is capped at 100 design units: a 240x80 bitmap
                                // counts as 100, giving 100*1080/750 = 144 on a 1080 screen, and
                                // the height follows the bitmap's ratio, 80*144/240 = 48.
                                int width = 100;
                                int original_width = sourceBitmap.getWidth();
                                if (original_width <= 100) {
                                    width = original_width;
                                }
                                int destWidth = width * screenWidth / 750;
                                int height = sourceBitmap.getHeight() * destWidth / sourceBitmap.getWidth();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(destWidth, height);
                                iconView.setLayoutParams(params);

                                sourceBitmap.getWidth();
                                iconView.setImageBitmap(sourceBitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed(View view, String url, String failReason) {
                        }
                    }).fetch();
                }
                // Views are added synchronously in both branches, so icon order matches list order
                // however the loads finish.
                llLabelContainer.addView(iconView);
            }

        } else {
            llLabelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Works like showIconPromotions but without filtering. Each item's mWidth must be non-zero
     * because it divides the height, and a null or empty list hides the container with INVISIBLE,
     * which keeps its space.
     */
    public static void showLabelItems(Context context, LinearLayout llLabelContainer, List<LabelItem> listLabels) {
        if (context == null) {
            return;
        }

        if (llLabelContainer == null) {
            return;
        }

        if (listLabels != null && listLabels.size() > 0) {
            llLabelContainer.setVisibility(View.VISIBLE);
            int screenWidth = CommonUtils.getScreenWidth(AppGlobals.getApplication());
            llLabelContainer.removeAllViews();
            for (LabelItem item : listLabels) {
                String icon = item.mImg;

                // For example, mWidth 96 and mHeight 32 on a 1080 screen give 96*1080/750 = 138
                // and 32*138/96 = 46.
                int width = item.mWidth * screenWidth / 750;
                int height = item.mHeight * width / item.mWidth;
                // The margins set below are raw pixels, 4 on the left and 6 on the right, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                // 标签之间的间距
                params.setMargins(4, 0, 6, 0);
                final ImageView iconView = new ImageView(context);
                iconView.setLayoutParams(params);
                iconView.setScaleType(ScaleType.FIT_XY);

                ImageLoader.with(context).load(icon).into(iconView);
                llLabelContainer.addView(iconView);
            }
        } else {
            llLabelContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as showLabelItems, except that icons get no margins and the screen width is read even
     * when the list is empty.
     */
    @Deprecated
    public static void showLabelItemsLegacy(Context context, LinearLayout llLabelContainer, List<LabelItem> listLabels) {
        if (context == null) {
            return;
        }

        if (llLabelContainer == null) {
            return;
        }

        int screenWidth = CommonUtils.getScreenWidth(AppGlobals.getApplication());
        if (listLabels != null && listLabels.size() > 0) {
            llLabelContainer.setVisibility(View.VISIBLE);
            llLabelContainer.removeAllViews();
            for (LabelItem item : listLabels) {
                String icon = item.mImg;

                int width = item.mWidth * screenWidth / 750;
                int height = item.mHeight * width / item.mWidth;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                final ImageView iconView = new ImageView(context);
                iconView.setLayoutParams(params);
                iconView.setScaleType(ScaleType.FIT_XY);

                ImageLoader.with(context).load(icon).into(iconView);
                llLabelContainer.addView(iconView);
            }
        } else {
            llLabelContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts two spaces before source_text and covers the first one with the loaded icon, aligned to
     * the baseline; the second space stays as a gap. The text is set only when the load ends, and
     * a non-Bitmap result leaves the TextView as it was.
     */
    @Deprecated
    public static void setIconText(Context context, final TextView textView, final ProductSelfIcon icon, final String source_text) {

        if (ConditionChecks.isNull(icon)) {
            textView.setText(source_text);
            return;
        }

        if (TextUtils.isEmpty(icon.mIcon)) {
            textView.setText(source_text);
            return;
        }

        ImageLoader.with(context).load(icon.mIcon).setListener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {
            }

            @Override
            public void onLoadSuccessed(View view, String url, Object result) {
                if (result != null && result instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) result;
                    Drawable drawable = new BitmapDrawable(bitmap);
                    int screenWidth = CommonUtils.getScreenWidth(AppGlobals.getApplication());
                    // mIconWidth must be non-zero because it divides the height; the scaling
                    // matches showIconPromotions, for example 120x36 on a 1080 screen gives bounds
                    // of 172x51.
                    int width = icon.mIconWidth * screenWidth / 750;
                    drawable.setBounds(0, 0, width, icon.mIconHeight * width / icon.mIconWidth);

                    StringBuilder builder = new StringBuilder("  ").append(source_text);
                    SpannableString spanString = new SpannableString(builder);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spanString);

                }

            }

            @Override
            public void onLoadFailed(View view, String url, String failReason) {
                textView.setText(source_text);

            }
        }).fetch();

    }

    /**
     * 显示可居中的带标签的文字
     * 
     * @param textView
     * @param source
     * @param icon
     */
    public static void setTextWithIcon(TextView textView, String source, ProductSelfIcon icon) {
        // A null textView is ignored and a null icon shows plain text; otherwise needWidthScale is
        // true, so the icon's size is scaled to the screen.
        if (textView == null) {
            return;
        }

        if (icon == null) {
            textView.setText(source);
            return;
        }
        setTextWithImageSize(textView, source, icon.mIcon, icon.mIconWidth, icon.mIconHeight, true);
    }

    /**
     * 显示可居中的带标签的文字
     * 
     * @param textView
     * @param source
     * @param imgUrl
     * @param imgSize
     */
    public static void setTextWithImage(TextView textView, String source, String imgUrl, int imgSize) {
        // Uses imgSize for both sides and no screen scaling, so the image is drawn as an
        // imgSize-pixel square.
        setTextWithImageSize(textView, source, imgUrl, imgSize, imgSize, false);
    }

    /**
     * Shows source at once when the URL is empty or either size is not positive. Otherwise the
     * text is set only in the load callback, so until then the TextView keeps its previous text.
     */
    public static void setTextWithImageSize(final TextView textView, final String source, final String imgUrl, final int originImgWidth, final int originImgHeight, final boolean needWidthScale) {
        if (textView == null) {
            return;
        }

        if (TextUtils.isEmpty(imgUrl) || originImgWidth <= 0 || originImgHeight <= 0) {
            textView.setText(source);
            return;
        }

        // Loading uses the application context, not the TextView's own context.
        final Context context = AppGlobals.getApplication();

        ImageLoader.with(context).load(imgUrl).setListener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {
            }

            @Override
            public void onLoadSuccessed(View view, String url, Object result) {
                if (result != null && result instanceof Bitmap) {
                    int imgWidth = originImgWidth;
                    int imgHeight = originImgHeight;
                    if (needWidthScale) {
                        // With needWidthScale on a 1080 screen, scale is 1.44, so 120x36 becomes
                        // 172 wide and 172*36/120 = 51 high; without it the given sizes are used
                        // as pixels.
                        double scale = CommonUtils.getScreenWidth(context) / 750.0;
                        imgWidth = (int) (originImgWidth * scale);
                        imgHeight = imgWidth * originImgHeight / originImgWidth;
                    }
                    Bitmap bitmap = (Bitmap) result;
                    Drawable drawable = new BitmapDrawable(bitmap);
                    drawable.setBounds(0, 0, imgWidth, imgHeight);
                    // The span covers only the first spacer character, so the other two remain as
                    // a gap between the image and source.
                    StringBuilder builder = new StringBuilder(labelSpacer).append(source);
                    SpannableString spanString = new SpannableString(builder);
                    CenteredImageSpan span = new CenteredImageSpan(drawable);
                    spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spanString);
                } else {
                    textView.setText(source);
                }

            }

            @Override
            public void onLoadFailed(View view, String imageUri, String failReason) {
                textView.setText(source);
            }
        }).fetch();

    }

    /**
     * Three spaces put before the text in setTextWithImageSize; only the first one is replaced by
     * the image.
     */
    private static final String labelSpacer = "   ";

    /**
     * Builds the tip, a space and the content, then covers the tip characters with an ImageSpan
     * whose draw paints the bg_label drawable and writes the covered tip text on top of it. A null
     * context returns at once, and textView must not be null.
     */
    @Deprecated
    public static void setLabelText(final Context context, String iconTip, String content, TextView textView) {
        if (context == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int iTipLength = 0;
        // With an empty iconTip, no tip or space is added and iTipLength stays 0.
        if (!TextUtils.isEmpty(iconTip)) {
            builder.append(iconTip).append(" ");
            iTipLength = iconTip.length();
        }

        builder.append(content);
        SpannableString spanString = new SpannableString(builder);
        Resources resources = AppGlobals.getApplication().getResources();
        // The tag width below is the tip's width measured with the label paint plus 8dp, which
        // matches the 4dp left inset of the drawn text; the height is a fixed 13dp, and the bounds
        // start at x = 2.
        Drawable drawable = resources.getDrawable(R.drawable.bg_label);
        // 标签长度
        float tagLength = getLabelPaint(context).measureText(builder, 0, iTipLength) + CommonUtils.dpToPx(context, 8.0F);
        int tagHeight = CommonUtils.dpToPx(context, 13.0F);
        drawable.setBounds(2, 0, (int) tagLength, tagHeight);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable mDrawable = getDrawable();

                Resources resources = AppGlobals.getApplication().getResources();
                paint.setTypeface(TypefaceUtils.getDefaultTypeface(resources));
                paint.setColor(resources.getColor(R.color.bg_red));
                paint.setTextSize(CommonUtils.dpToPx(context, 9.0F));

                canvas.save();
                canvas.translate(x, top);
                mDrawable.draw(canvas);
                // 计算y坐标
                FontMetrics fm = paint.getFontMetrics();
                // Baseline example: 13dp = 39 px, descent 5 and top -21 give ceil(26) + 2 = 28,
                // halved to 14; then 39/2 = 19, and 19 - 5 + 14 = 28 px below the tag's top.
                float pointY = CommonUtils.dpToPx(context, 13.0F) / 2 - fm.descent + ((int) Math.ceil(fm.descent - fm.top) + 2) / 2;
                // The start-to-end range is the span's own range, so the text drawn is exactly the
                // tip.
                canvas.drawText(text.subSequence(start, end).toString(), CommonUtils.dpToPx(context, 4.0F), pointY, paint);
                canvas.restore();
            }
        };
        // Only the tip characters are covered; the following space and the content draw as normal
        // text.
        spanString.setSpan(span, 0, iTipLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }

    /**
     * An empty tip shows only the content. Unlike setLabelText, this version centres the tag
     * vertically on the line and draws the captured tip string.
     */
    public static void setLabelTextWithTip(final String tip, String content, TextView textView) {
        if (TextUtils.isEmpty(tip)) {
            textView.setText(content);
            return;
        }
        final Context context = AppGlobals.getApplication();
        StringBuilder builder = new StringBuilder();
        builder.append(tip).append(" ");
        // The length counts the tip only, so the appended space stays outside the span.
        int iTapLength = tip.length();
        builder.append(content);
        SpannableString spanString = new SpannableString(builder);

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.drawable.bg_label);
        // 标签宽度
        float tagLength = getLabelPaint(context).measureText(builder, 0, iTapLength) + CommonUtils.dpToPx(context, 8.0F);
        // 标签高度
        int tagHeight = CommonUtils.dpToPx(context, 13.0F);
        drawable.setBounds(2, 0, (int) tagLength, tagHeight);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable tagDrawable = getDrawable();
                // save and restore wrap the translate, so the offset does not carry into later
                // drawing on the same canvas.
                canvas.save();
                // 文本所在行的中心线和指定图片中心线对齐
                int transY = (bottom - top - (tagDrawable.getBounds().bottom - tagDrawable.getBounds().top)) / 2 + top;
                // The offset centres the tag in the line: with top 0, bottom 60 and a 39-pixel
                // tag, (60 - 39)/2 + 0 = 10.
                canvas.translate(x, transY);
                tagDrawable.draw(canvas);
                Resources resources = context.getResources();
                paint.setTypeface(TypefaceUtils.getDefaultTypeface(resources));
                paint.setColor(resources.getColor(R.color.bg_red));
                paint.setTextSize(CommonUtils.dpToPx(context, 9.0F));
                // 计算文本的y坐标
                FontMetrics fm = paint.getFontMetrics();
                // This uses the same baseline formula as setLabelText, measured from the tag's top
                // after the translate.
                float pointY = CommonUtils.dpToPx(context, 13.0F) / 2 - fm.descent + ((int) Math.ceil(fm.descent - fm.top) + 2) / 2;
                canvas.drawText(tip, CommonUtils.dpToPx(context, 4.0F), pointY, paint);
                canvas.restore();
            }
        };
        spanString.setSpan(imageSpan, 0, iTapLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }

    /**
     * Created lazily by getLabelPaint; because it is public, changes made elsewhere also change
     * the tag widths measured here.
     */
    public static Paint labelPaint;

    /**
     * The text size comes from the context of the first call only, and later calls return the same
     * Paint unchanged. Its typeface, red color and 9dp size match what the span draw methods set,
     * so the measured width equals the drawn width.
     */
    public static Paint getLabelPaint(Context context) {
        if (labelPaint == null) {
            labelPaint = new Paint();
            Resources resources = AppGlobals.getApplication().getResources();
            labelPaint.setTypeface(TypefaceUtils.getDefaultTypeface(resources));
            labelPaint.setColor(resources.getColor(R.color.bg_red));
            labelPaint.setTextSize(CommonUtils.dpToPx(context, 9.0F));
        }
        return labelPaint;
    }
}
