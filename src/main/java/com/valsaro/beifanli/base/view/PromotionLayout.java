/*
 * Renders a horizontal row of promotion tags from a list of PromotionVO records. updateData clears
 * the row and builds one RichIconPromotionRelativeLayout per record. It picks one of four
 * apply*Style methods by the record's type string, and that method sets the tag's size, text,
 * colors, font, background and optional leading icon. Numeric sizes in a record are halved before
 * dp conversion, so the data carries twice the dp value. When setMaxLimitSize holds a positive
 * pixel width, each tag is measured and added only while the running total fits; images arrive
 * asynchronously through ImageLoader.
 */
package com.valsaro.beifanli.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.utils.BdUtils;

import java.util.ArrayList;

/**
 * 活动标签
 * top_tag: {
 * type: enum[text,image,imageText,backgroundImageText],
 * ////////////////////////////////////////////////////
 * text: String,
 * textColor: Color,
 * backgroundColor: Color|无背景,
 * borderColor: Color|undefined|无边框,
 * borderWidth: Number|undefined|边框宽度,
 * cornerRadius: Number|圆角,
 * fontSize: Number|字体大小,
 * fontWeight: enum[Regular,Medium],
 * ////////////////////////////////////////:
 * backgroundImage: String
 * ////////////////////////////////////////////////////
 * url: String,
 * height: Number,
 * width: Number,
 * }
 */
public class PromotionLayout extends LinearLayout {
    /**
     * Fallback text color, used whenever a record's textColor is empty or lacks the leading '#'.
     */
    public static final String DEFAULT_TEXT_COLOR = "#FF999999";
    /**
     * Fallback size in dp, used when fontSize is zero or negative.
     */
    public static final float DEFAULT_TEXT_SIZE = 12f;
    /**
     * Gap after every tag; the width budget in updateData adds the same 4dp per tag.
     */
    public static final float DEFAULT_RIGHT_MARGIN = 4f;
    /**
     * Fallback image tag size in dp, used unless both record sizes are positive;
     * applyBackgroundImageStyle uses DEFAULT_HEIGHT plus 2, a 16dp tall tag.
     */
    public static final int DEFAULT_WIDTH = 112;// 默认宽112dp
    public static final int DEFAULT_HEIGHT = 14;// 默认高14dp

    /**
     * Holds the caller's list as passed; later edits to it don't rebuild the views.
     */
    public ArrayList<PromotionVO> mData;


    public PromotionLayout(Context context) {
        this(context, null);
    }

    public PromotionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Replaces all tags: earlier views are removed first, so repeated calls never duplicate tags.
     * A null or empty list hides the row with GONE; a non-empty one makes it VISIBLE even if every
     * record is skipped.
     */
    public void updateData(ArrayList<PromotionVO> data) {
        this.removeAllViews();
        this.mData = data;
        if (data != null && data.size() > 0) {
            this.setVisibility(VISIBLE);
            LinearLayout.LayoutParams layoutParams;
            int size = 0;
            for (int i = 0; i < mData.size(); i++) {
                final RichIconPromotionRelativeLayout layout = new RichIconPromotionRelativeLayout(getContext());
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = BdUtils.dpToPxFloat(DEFAULT_RIGHT_MARGIN);
                layout.setLayoutParams(layoutParams);
                PromotionVO vo = mData.get(i);
                // Null or typeless records add no view; a type outside the four names below still
                // reaches the add step as an unstyled tag.
                if (vo == null || TextUtils.isEmpty(vo.type)) {
                    continue;
                }

                if (TextUtils.equals("backgroundImageText", vo.type)) {// 背景图文本
                    applyBackgroundImageStyle(vo, layout, layoutParams);
                } else if (TextUtils.equals("image", vo.type)) {// 图片
                    applyImageStyle(vo, layout, layoutParams);
                } else if (TextUtils.equals("text", vo.type)) {// 文本
                    applyTextStyle(vo, layout, layoutParams);
                } else if (TextUtils.equals("imageText", vo.type)) {// 图文
                    applyImageTextStyle(vo, layout, layoutParams);
                }
                // The tag is measured unconstrained, or at its fixed width, and its width plus 4dp joins size before the
                // check. At density 2 with a 300px limit, tags of 120 and 100px give 128 and 236
                // and are added; a third of 80px gives 324 and is dropped. Since size keeps the
                // dropped width, every later tag fails too.
                if (maxLimitSize > 0) {
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int w = layoutParams.width >= 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY) : h;
                    layout.measure(w, h);
                    int childWidth = layout.getMeasuredWidth();

                    size += childWidth + CommonUtils.dpToPx(4);

                    if (size <= maxLimitSize) {
                        addView(layout);
                    }
                } else {
                    addView(layout);
                }
            }
        } else {
            this.setVisibility(GONE);
        }
    }


    /**
     * Row width limit in pixels; zero, the default, or a negative value turns it off. Read only in
     * updateData, so set it before that call.
     */
    private int maxLimitSize;

    public void setMaxLimitSize(int maxLimitSize) {
        this.maxLimitSize = maxLimitSize;
    }

    /**
     * Image-only tag: the icon is hidden and the picture becomes the tag's background once a
     * Bitmap arrives. Record sizes are halved, e.g. width 224 and height 28 give 112dp by 14dp;
     * both must be positive or both defaults apply.
     */
    private void applyImageStyle(PromotionVO promotionVO, final RichIconPromotionRelativeLayout layout, LinearLayout.LayoutParams layoutParams) {
        layout.hideSceneIcon();
        if (promotionVO.width > 0 && promotionVO.height > 0) {
            layoutParams.height = CommonUtils.dpToPx(promotionVO.height / 2F);
            layoutParams.width = CommonUtils.dpToPx(promotionVO.width / 2f);
        } else {
            layoutParams.height = CommonUtils.dpToPx(DEFAULT_HEIGHT);
            layoutParams.width = CommonUtils.dpToPx(DEFAULT_WIDTH);
        }
        layout.setLayoutParams(layoutParams);
        ImageLoader
                .with(getContext())
                .load(promotionVO.url)
                .setListener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {

                    }

                    @Override
                    public void onLoadFailed(View view, String imageUri, String failReason) {

                    }

                    @Override
                    public void onLoadSuccessed(View view, String imageUri, Object loadedImage) {
                        if (loadedImage instanceof Bitmap) {
                            Drawable drawable = new BitmapDrawable((Bitmap) loadedImage);
                            layout.setBackgroundDrawable(drawable);
                        }
                    }
                }).start();

        layout.setText(" ");
    }

    /**
     * Plain text tag: no icon, wrapped size, record styling with defaults, and a drawn background
     * from the color, border and corner fields.
     */
    private void applyTextStyle(PromotionVO promotionVO, RichIconPromotionRelativeLayout richIconPromotionView, LinearLayout.LayoutParams layoutParams) {
        richIconPromotionView.hideSceneIcon();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        richIconPromotionView.setLayoutParams(layoutParams);
        richIconPromotionView.setText(promotionVO.text);
        // Only the '#' prefix is checked; Color.parseColor still throws IllegalArgumentException
        // for a malformed value, which would end updateData.
        if (!TextUtils.isEmpty(promotionVO.textColor) && promotionVO.textColor.startsWith("#")) {
            richIconPromotionView.setTextColor(promotionVO.textColor);
        } else {
            richIconPromotionView.setTextColor(DEFAULT_TEXT_COLOR);
        }
        if (promotionVO.fontSize > 0) {
            // Halved like every record size: fontSize 24 becomes 12dp.
            richIconPromotionView.setTextSize(promotionVO.fontSize / 2F);
        } else {
            richIconPromotionView.setTextSize(DEFAULT_TEXT_SIZE);
        }
        // Only the exact, case-sensitive value Medium gives bold; anything else gives normal.
        if (!TextUtils.isEmpty(promotionVO.fontWeight) && FONT_WEIGHT_MEDIUM.equals(promotionVO.fontWeight)) {
            richIconPromotionView.setTypeface(Typeface.BOLD);
        } else {
            richIconPromotionView.setTypeface(Typeface.NORMAL);
        }
        // borderWidth is the stroke width in raw pixels, while cornerRadius is halved and
        // converted from dp inside setBackground.
        richIconPromotionView.setBackground(promotionVO.backgroundColor, promotionVO.borderColor, promotionVO.borderWidth, promotionVO.cornerRadius);

    }

    private void applyImageTextStyle(PromotionVO promotionVO, final RichIconPromotionRelativeLayout richIconPromotionView, LinearLayout.LayoutParams layoutParams) {
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        richIconPromotionView.setLayoutParams(layoutParams);
        richIconPromotionView.setText(promotionVO.text);
        if (!TextUtils.isEmpty(promotionVO.textColor) && promotionVO.textColor.startsWith("#")) {
            richIconPromotionView.setTextColor(promotionVO.textColor);
        } else {
            richIconPromotionView.setTextColor(DEFAULT_TEXT_COLOR);
        }
        if (promotionVO.fontSize > 0) {
            richIconPromotionView.setTextSize(promotionVO.fontSize / 2F);
        } else {
            richIconPromotionView.setTextSize(DEFAULT_TEXT_SIZE);
        }
        if (!TextUtils.isEmpty(promotionVO.fontWeight) && FONT_WEIGHT_MEDIUM.equals(promotionVO.fontWeight)) {
            richIconPromotionView.setTypeface(Typeface.BOLD);
        } else {
            richIconPromotionView.setTypeface(Typeface.NORMAL);
        }
        richIconPromotionView.setBackground(promotionVO.backgroundColor, promotionVO.borderColor, promotionVO.borderWidth, promotionVO.cornerRadius);
        // The icon shows only for a non-empty imageUrl; imageWidth, imageHeight and space are
        // halved, and zero selects 17dp and 4dp.
        richIconPromotionView.setSceneIcon(promotionVO.imageUrl, promotionVO.imageWidth, promotionVO.imageHeight, promotionVO.space);
    }

    private static final String FONT_WEIGHT_MEDIUM = "Medium";

    /**
     * Text on a fixed background drawable: wrapped width, 16dp height, and horizontal padding
     * taken from the record.
     */
    private void applyBackgroundImageStyle(PromotionVO promotionVO, final RichIconPromotionRelativeLayout richIconPromotionView, LinearLayout.LayoutParams layoutParams) {
        richIconPromotionView.hideSceneIcon();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = DeviceInfo.dpToPx(getContext(), DEFAULT_HEIGHT + 2f);
        richIconPromotionView.setLayoutParams(layoutParams);
        richIconPromotionView.setText(promotionVO.text);
        if (!TextUtils.isEmpty(promotionVO.textColor) && promotionVO.textColor.startsWith("#")) {
            richIconPromotionView.setTextColor(promotionVO.textColor);
        } else {
            richIconPromotionView.setTextColor(DEFAULT_TEXT_COLOR);
        }
        if (promotionVO.fontSize > 0) {
            richIconPromotionView.setTextSize(promotionVO.fontSize / 2f);
        } else {
            richIconPromotionView.setTextSize(DEFAULT_TEXT_SIZE);
        }
        if (!TextUtils.isEmpty(promotionVO.fontWeight) && FONT_WEIGHT_MEDIUM.equals(promotionVO.fontWeight)) {
            richIconPromotionView.setTypeface(Typeface.BOLD);
        } else {
            richIconPromotionView.setTypeface(Typeface.NORMAL);
        }
        richIconPromotionView.setBackgroundImg(promotionVO.backgroundImage, promotionVO.padding, richIconPromotionView);
    }

    /**
     * One tag's data. Text fields serve text, imageText and backgroundImageText; imageUrl,
     * imageWidth, imageHeight and space serve imageText; backgroundImage and padding serve
     * backgroundImageText; url, width and height serve image. Int fields left at 0 select the
     * defaults.
     */
    public static class PromotionVO extends MineBexBaseModel {
        public String type;
        // 非合成图时
        public String text;
        public String textColor;
        public String backgroundColor;
        public String borderColor;
        /**
         * Stroke width in pixels, applied only when positive and borderColor starts with '#'.
         */
        public int borderWidth;
        public int cornerRadius;
        public int fontSize;
        public String fontWeight;
        // 合成图
        public String imageUrl;
        public int imageWidth;
        public int imageHeight;
        public int space;
        public String backgroundImage;
        public int padding;
        // 图片
        public String url;
        public int height;
        public int width;


    }

    /**
     * One tag: a RelativeLayout around the icon and text views inflated from
     * bd_border_icon_promotion, driven by the outer apply* methods.
     */
    public static class RichIconPromotionRelativeLayout extends RelativeLayout {
        TextView tvTagText;
        ImageView ivTagIcon;

        public RichIconPromotionRelativeLayout(Context context) {
            super(context);
            inflateView(context);
        }


        /**
         * Inflates into this view itself and caches both children; every setter below relies on
         * these ids being found.
         */
        private void inflateView(Context context) {
            inflate(context, R.layout.bd_border_icon_promotion, this);
            ivTagIcon = (ImageView) findViewById(R.id.iv_title_tag_icon);
            tvTagText = (TextView) findViewById(R.id.tv_title_tag_text);
        }

        public void setText(CharSequence text) {
            tvTagText.setText(text);
        }

        public void setTextSize(float textSize) {
            // DIP units keep the size fixed against the system font scale, unlike SP.
            tvTagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        public void setTypeface(int style) {
            tvTagText.setTypeface(Typeface.defaultFromStyle(style));
        }

        public void setTextColor(String color) {
            tvTagText.setTextColor(Color.parseColor(color));
        }

        /**
         * Null or empty clears the background to transparent at once; otherwise it changes only
         * when the load returns a Bitmap.
         */
        public void setBackground(String backgroundImg) {
            if (TextUtils.isEmpty(backgroundImg)) {
                setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            ImageLoader
                    .with(getContext())
                    .load(backgroundImg)
                    .setListener(new ImageLoaderListener() {
                        @Override
                        public void onLoadStarted(View view) {

                        }

                        @Override
                        public void onLoadFailed(View view, String imageUri, String failReason) {

                        }

                        @Override
                        public void onLoadSuccessed(View view, String imageUri, Object loadedImage) {
                            if (loadedImage instanceof Bitmap) {
                                Drawable drawable = new BitmapDrawable((Bitmap) loadedImage);
                                setBackgroundDrawable(drawable);
                            }
                        }
                    }).start();
        }

        /**
         * Fill and stroke each apply only when their color starts with '#', the stroke also
         * needing a positive third argument as its pixel width. Padding of 3dp sides and 2dp top
         * and bottom follows from either string being non-empty, regardless of the '#' check.
         * cornerRadius 8 becomes 4dp.
         */
        public void setBackground(String backgroundColor, String borderColor, int borderRadius, float cornerRadius) {
            GradientDrawable drawable = new GradientDrawable();
            if (!TextUtils.isEmpty(backgroundColor) && backgroundColor.startsWith("#")) {
                drawable.setColor(Color.parseColor(backgroundColor));
            }

            if (!TextUtils.isEmpty(borderColor) && borderColor.startsWith("#") && borderRadius > 0) {
                drawable.setStroke(borderRadius, Color.parseColor(borderColor));
            }
            if (!TextUtils.isEmpty(backgroundColor) || !TextUtils.isEmpty(borderColor)) {
                setPadding(BdUtils.dpToPxFloat(3f), BdUtils.dpToPxFloat(2f),
                        BdUtils.dpToPxFloat(3f), BdUtils.dpToPxFloat(2f));
            }
            // server is small than android two times.
            drawable.setCornerRadius(BdUtils.dpToPxFloat(cornerRadius / 2f));
            // A Drawable argument resolves to View.setBackground(Drawable), not the String
            // overloads here.
            this.setBackground(drawable);
        }

        /**
         * Sets the fixed drawable img_quan_bg and horizontal padding of half the value in dp on
         * the given view, vertical padding zero; padding 12 gives 6dp per side.
         */
        public void setBackgroundImg(String imageUrl, int padding, final RichIconPromotionRelativeLayout richIconPromotionView) {
            richIconPromotionView.setBackgroundResource(R.drawable.img_quan_bg);
            int px = DeviceInfo.dpToPx(getContext(), padding / 2f);
            richIconPromotionView.setPadding(px, 0, px, 0);
        }

        public void hideSceneIcon() {
            ivTagIcon.setVisibility(GONE);
        }

        /**
         * Sizes are halved, so 34 by 34 gives 17dp, also the fallback when either is not positive;
         * spacing becomes the right margin. The cast requires the inflated icon to carry
         * RelativeLayout params.
         */
        public void setSceneIcon(String sceneIcon, int width, int height, int spacing) {
            if (!TextUtils.isEmpty(sceneIcon)) {
                ivTagIcon.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivTagIcon.getLayoutParams();
                if (width > 0 && height > 0) {
                    layoutParams.width = BdUtils.dpToPxFloat(width / 2f);
                    layoutParams.height = BdUtils.dpToPxFloat(height / 2f);
                } else {
                    layoutParams.width = BdUtils.dpToPxFloat(17f);
                    layoutParams.height = BdUtils.dpToPxFloat(17f);
                }
                if (spacing > 0) {
                    layoutParams.rightMargin = BdUtils.dpToPxFloat(spacing / 2f);
                } else {
                    layoutParams.rightMargin = BdUtils.dpToPxFloat(4f);
                }
                ivTagIcon.setLayoutParams(layoutParams);

                ImageLoader.with(getContext()).load(sceneIcon).setListener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {

                    }

                    @Override
                    public void onLoadFailed(View view, String imageUri, String failReason) {

                    }

                    @Override
                    public void onLoadSuccessed(View view, String imageUri, Object loadedImage) {
                        if (loadedImage instanceof Bitmap) {
                            Drawable drawable = new BitmapDrawable((Bitmap) loadedImage);
                            ivTagIcon.setImageDrawable(drawable);
                        }
                    }
                }).start();
            } else {
                ivTagIcon.setVisibility(GONE);
            }
        }
    }
}
