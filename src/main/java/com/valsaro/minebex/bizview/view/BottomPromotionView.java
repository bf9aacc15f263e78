/*
 * Promotion banner that scales its layout from its measured width against an 800-unit design
 * width. loadData stores the left-container ratio and the price, sets title and description, and
 * starts an asynchronous background image load. onMeasure then applies that ratio and price and
 * sizes margins and text from the width. Until loadData gives a non-zero scale, onMeasure only
 * fixes the height and leaves the children as inflated.
 */
package com.valsaro.minebex.bizview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.BottomPromotionModel;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.PriceTextView;

public class BottomPromotionView extends FrameLayout {

    private View promotionContainer;
    private FrameLayout leftContainer;
    private TextView titleView;
    private TextView descView;
    private PriceTextView priceView;

    /**
     * Price handed to the price view on each measure; 0 means none is set.
     */
    private int price;
    /**
     * Fraction of the view width given to the left container; 0 skips all width-based sizing.
     */
    private float scale;

    private int width;

    public BottomPromotionView(Context context) {
        this(context, null);
    }

    public BottomPromotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = inflate(getContext(), R.layout.biz_bottom_promotion_view, this);
        leftContainer = (FrameLayout) root.findViewById(R.id.ll_left_container);
        titleView = (TextView) root.findViewById(R.id.tv_bottom_promotion_title);
        descView = (TextView) root.findViewById(R.id.tv_bottom_promotion_desc);
        priceView = (PriceTextView) root.findViewById(R.id.tv_bottom_promotion_price);
        promotionContainer = root.findViewById(R.id.ll_promotion_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 所有尺寸按 800 宽度等比缩放
        int h = MeasureSpec.getSize(widthMeasureSpec * 152 / 800);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        width = MeasureSpec.getSize(widthMeasureSpec);
        if (scale != 0 && width != 0) {
            LinearLayout.LayoutParams leftContainerParams = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
            // With scale 0.4 and width 800 px the left container is 320 px wide.
            leftContainerParams.width = (int) (scale * width);
            leftContainer.setLayoutParams(leftContainerParams);

            // These casts need title and desc inside a FrameLayout and the left container and
            // price inside a LinearLayout in the inflated layout; another parent type throws
            // ClassCastException.
            LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
            // Margins scale with width: at 400 px the title top margin is 8, the description
            // bottom margin 3 and the price top margin 7.
            titleParams.setMargins(0, width * 16 / 800, 0, 0);

            LayoutParams descParams = (LayoutParams) descView.getLayoutParams();
            descParams.setMargins(0, 0, 0, width * 6 / 800);

            LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) priceView.getLayoutParams();
            priceParams.setMargins(0, width * 14 / 800, 0, 0);

            // Sizes are worked out in px from the width and converted to dp by CommonUtils.pxToDp
            // before being passed on.
            priceView.setPriceTextSize(CommonUtils.pxToDp(getContext(), width * 100 / 800));
            priceView.setTagSize(CommonUtils.pxToDp(getContext(), width * 72 / 800));
            if (price != 0) {
                priceView.setPrice(price);
                priceView.requestLayout();
                priceView.invalidate();
            }

            // The dp value is passed with unit SP, so the user's font scale also applies to it.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonUtils.pxToDp(getContext(),
                    width * 54 / 800));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonUtils.pxToDp(getContext(),
                    width * 48 / 800));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void loadData(BottomPromotionModel data) {
        // Scale and price take effect in the next onMeasure, not here.
        scale = data.mScale;
        price = data.mPrice;

        titleView.setText(data.mTitle);
        descView.setText(data.mSellingDesc);

        ImageLoader.with(getContext()).load(data.mBgImg).listener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {

            }

            @Override
            public void onLoadFailed(View view, String url, String failReason) {
            }

            @Override
            public void onLoadSuccessed(View view, String url, Object resource) {
                // Only Bitmap results become the background; a failed load or another type leaves
                // the previous background.
                if (!(resource instanceof Bitmap)) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) resource);
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    promotionContainer.setBackground(drawable);
                } else {
                    promotionContainer.setBackgroundDrawable(drawable);
                }
            }
        }).fetch();
    }
}
