/*
 * Places promotion icons over the view's area at three anchors: left-top, right-top and
 * left-center. setIconPromotionList clears the old icons and calls show, which drops hidden
 * entries, sorts the rest into one list per anchor by their position string, and passes each list
 * to addIcons. addIcons sizes each icon from the screen width relative to a 750-wide design. When
 * the icon's size is known, it loads the image directly; otherwise it sizes the icon from the
 * loaded bitmap. placeIcon then adds the icon with anchor rules and margins. The three anchor
 * lists are fields that are cleared and refilled on every call to show.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.imageloader.ImageRequest;
import com.valsaro.minebex.model2.IconPromotion;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.LabelUtils;
import com.valsaro.minebex.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按位置显示促销图标的 view
 */
public class IconPromotionView extends RelativeLayout {

    // 图标尺寸所基于的设计稿宽度
    private static final int DESIGN_WIDTH = 750;
    // 图标最大宽度
    private static final int MAX_ICON_WIDTH = 100;

    /**
     * Anchor codes that show passes to addIcons and that addIcons passes on to placeIcon.
     */
    public static final int LEFT_TOP = 1;
    public static final int RIGHT_TOP = 2;
    public static final int LEFT_CENTER = 3;
    private List<IconPromotion> iconPromotions;
    private Context context;
    List<IconPromotion> mIconLeftTop = new ArrayList<IconPromotion>();
    List<IconPromotion> mIconLeftCenter = new ArrayList<IconPromotion>();
    List<IconPromotion> mIconRightTop = new ArrayList<IconPromotion>();
    /**
     * Read when each image request is built, so setNoplaceholder must be called before the list is
     * set for it to take effect.
     */
    private boolean placeholderEnabled = true;
    // Bumped each time the icons are cleared, so loads from an earlier list are not placed.
    private int loadGeneration;

    public IconPromotionView(Context context) {
        super(context);
        this.context = context;
    }

    public IconPromotionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public IconPromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setIconPromotionList(List<IconPromotion> iconPromotionList) {
        // A null or empty list only hides the view; the existing icon children are kept.
        if (iconPromotionList != null && iconPromotionList.size() > 0) {
            this.setVisibility(VISIBLE);
            this.iconPromotions = iconPromotionList;
            loadGeneration++;
            removeAllViews();
            show(iconPromotionList);
        } else {
            this.setVisibility(GONE);
        }
    }

    public void setNoplaceholder(){
        placeholderEnabled = false;
    }

    /**
     * show does not remove existing children itself; setIconPromotionList does that before calling
     * it.
     */
    public void show(List<IconPromotion> iconPromotionList){
        mIconLeftTop.clear();
        mIconLeftCenter.clear();
        mIconRightTop.clear();
        if (iconPromotionList != null && iconPromotionList.size() > 0){
            for (IconPromotion icon: iconPromotionList) {
                if (LabelUtils.isPromotionHidden(icon)){
                    continue;
                }
                // An unknown or missing position falls back to left-top.
                if (TextUtils.equals(icon.mPosition, "right_top")){
                    mIconRightTop.add(icon);
                }else if (TextUtils.equals(icon.mPosition, "left_top")){
                    mIconLeftTop.add(icon);
                }else if (TextUtils.equals(icon.mPosition, "left_center")){
                    mIconLeftCenter.add(icon);
                }else{
                    mIconLeftTop.add(icon);
                }
            }
        }
        // Icons with a known size are added in this anchor order; icons waiting for their bitmap
        // are added later, as each load completes.
        addIcons(mIconLeftTop, LEFT_TOP);
        addIcons(mIconRightTop, RIGHT_TOP);
        addIcons(mIconLeftCenter, LEFT_CENTER);
    }

    /**
     * 添加图标集合到控件中
     */
    private void addIcons(List<IconPromotion> iconList, final int index) {
        if (iconList == null || iconList.size() <= 0) {
            return;
        }
        final int screenWidth = CommonUtils.getScreenWidth(AppGlobals.getApplication());
        if (iconList != null && iconList.size() > 0) {
            for (int i = 0; i < iconList.size(); i++) {
                final IconPromotion iconPromotion = iconList.get(i);
                // Icons with no URL or outside their time window are skipped, but the index i
                // still counts them.
                if (TextUtils.isEmpty(iconPromotion.mIcon) || !isWithinValidTime(iconPromotion)) {
                    continue;
                }
                ImageView rowTextView = new ImageView(context);
                rowTextView.setScaleType(ImageView.ScaleType.FIT_XY);
                final ImageView imageView = rowTextView;
                final String url = iconPromotion.mIcon;
                // The icon's index within its anchor list; placeIcon uses it as the child index in
                // addView.
                final int currentPostion = i;
                final int generation = loadGeneration;
                // 如果图片宽高都存在则直接按宽高布局
                if (iconPromotion.mIconWidth != 0 && iconPromotion.mIconHeight != 0) {
                    // Example: on a 1080px screen, an icon of 100x40 design units gets width
                    // 1080*100/750 = 144 and height 144*40/100 = 57 (integer division truncates),
                    // which keeps the icon's aspect ratio.
                    int width = screenWidth * iconPromotion.mIconWidth / DESIGN_WIDTH;
                    int height = width * iconPromotion.mIconHeight / iconPromotion.mIconWidth;
                    // These LinearLayout params are replaced when placeIcon adds the view with
                    // RelativeLayout params of the same size.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    rowTextView.setLayoutParams(layoutParams);
                    ImageRequest imageRequest = ImageLoader.with(context).load(url);
					if (!placeholderEnabled){
						imageRequest.noPlaceholder();
					}
					imageRequest.into(rowTextView);
                    placeIcon(index, height, width, currentPostion, imageView, iconPromotion.verticalSpacing, iconPromotion.horizontalSpacing);
                } else {
                    // 加载完成后根据图片大小布局
                    ImageRequest imageRequest = ImageLoader.with(context).load(url);
					imageRequest.setListener(new ImageLoaderListener() {

                        @Override
                        public void onLoadSuccessed(View view, String loadedUrl, Object result) {
                            if (generation == loadGeneration && result != null && result instanceof Bitmap) {
                                Bitmap bitmap = (Bitmap) result;
                                int bitmapWidth = bitmap.getWidth();
                                // The width is capped at 100 design units before scaling, but the
                                // height uses the uncapped bitmap ratio: a 150x60 bitmap on a
                                // 1080px screen gives width 144 and height 144*60/150 = 57.
                                bitmapWidth = bitmapWidth > MAX_ICON_WIDTH ? MAX_ICON_WIDTH : bitmapWidth;
                                int width = screenWidth * bitmapWidth / DESIGN_WIDTH;
                                int height = width * bitmap.getHeight() / bitmap.getWidth();
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                                imageView.setLayoutParams(layoutParams);
                                int tempWidth = bitmap.getWidth();
                                imageView.setImageBitmap(bitmap);
                                // Icons are placed only here, on success; a failed load or a
                                // result that is not a Bitmap leaves the icon out.
                                placeIcon(index, height, width, currentPostion, imageView, iconPromotion.verticalSpacing, iconPromotion.horizontalSpacing);
                            }
                        }

                        @Override
                        public void onLoadStarted(View view) {

                        }

                        @Override
                        public void onLoadFailed(View view, String failedUrl, String reason) {

                        }
                    });
					if (!placeholderEnabled){
						imageRequest.noPlaceholder();
					}
					// Unlike the sized branch, no into() target is given; the callback sets the
					// bitmap itself.
					imageRequest.start();
                }


            }
        }
    }

    private void placeIcon(int index, int imgHeight, int imgWidth, int currentPostion, ImageView imageView, float verticalSpacing, float horizontalSpacing) {
        // The size comes from addIcons; which alignment rules and dp margins are used depends on
        // the anchor index.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        if (index == LEFT_TOP) {
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.leftMargin = CommonUtils.dpToPx(horizontalSpacing);
            layoutParams.topMargin = CommonUtils.dpToPx(verticalSpacing);
        } else if (index == RIGHT_TOP) {
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.rightMargin = CommonUtils.dpToPx(horizontalSpacing);
            layoutParams.topMargin = CommonUtils.dpToPx(verticalSpacing);
        } else if(index == LEFT_CENTER){
            // A left-center icon is centred vertically, so verticalSpacing is not used.
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = CommonUtils.dpToPx(horizontalSpacing);
        }
        this.addView(imageView, Math.min(currentPostion, getChildCount()), layoutParams);

    }

    /**
     * 图片是否在有效时间内
     */
    private boolean isWithinValidTime(IconPromotion iconPromotion){
        // A start or end time that is not positive means there is no time limit.
        if (iconPromotion.mGmtBegin<=0 || iconPromotion.mGmtEnd<=0){
            return true;
        }
        // The icon counts as current only when getTimeOffset is non-negative for the start time
        // and non-positive for the end time.
        return (TimeUtils.getTimeOffset(iconPromotion.mGmtBegin) >= 0) && (TimeUtils.getTimeOffset(iconPromotion.mGmtEnd) <= 0);
    }
}
