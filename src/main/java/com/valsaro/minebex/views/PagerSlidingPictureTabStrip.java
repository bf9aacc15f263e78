/*
 * Builds a tab strip for a ViewPager in which each tab is either a plain text tab or a promotion
 * tab. A promotion tab shows its title until a remote picture loads, then shows the picture in its
 * place. A tab gets a picture only when the adapter implements PromotionIconTabProvider and
 * returns an image with a URL and a positive width and height. notifyDataSetChanged rebuilds every
 * tab from the adapter and restyles them. After the next layout pass it scrolls the strip to the
 * pager's current item. Tapping a picture tab flags the change as user-driven before moving the
 * pager.
 */
package com.valsaro.minebex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.model2.TabImage;
import com.valsaro.minebex.utils.CommonUtils;

public class PagerSlidingPictureTabStrip extends PagerSlidingTabStrip {

    public PagerSlidingPictureTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingPictureTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingPictureTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forwards the flag to setIsClicked, the same call setClick makes.
     */
    public void SetSelectedByUser(boolean fromUser) {
        setIsClicked(fromUser);
    }

    @Override
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // The pager and its adapter must already be set, since both are dereferenced before any
        // tab is built.
        tabCount = pager.getAdapter().getCount();
        selectedPosition = pager.getCurrentItem();

        for (int i = 0; i < tabCount; i++) {
            if (pager.getAdapter() instanceof PromotionIconTabProvider) {
                TabImage tabImage = ((PromotionIconTabProvider) pager.getAdapter()).getTabImage(i);
                // A missing image, an empty URL or a zero or negative dimension makes the tab fall
                // back to plain text.
                if (tabImage != null && !TextUtils.isEmpty(tabImage.mImgUrl) && tabImage.mHeight > 0 && tabImage.mWidth > 0) {
                    addPromotionIconTab(i, tabImage, pager.getAdapter().getPageTitle(i).toString());
                } else {
                    addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
                }
            } else {
                addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
            }
        }

        updateTabStyles();

        // Scrolling waits for layout so the new tabs have measured widths, and the listener
        // removes itself so the scroll happens once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });

    }

    /**
     * An optional interface for the pager's adapter; returning null for a position gives that
     * position a text tab.
     */
    public interface PromotionIconTabProvider {
        TabImage getTabImage(int position);
    }

    /**
     * Image widths are given against a 750-unit-wide design and scaled to the real screen width.
     */
    private static final int DESIGN_WIDTH = 750;

    /**
     * 添加促销图标Tab
     */
    public void addPromotionIconTab(final int position, TabImage tabImage, String title) {
        int screenWidth = CommonUtils.getScreenWidth(getContext());
        final int width;
        final int height;
        if (tabImage.mHeight > 0 && tabImage.mWidth > 0) {
            // The width is scaled to the screen and the height keeps the image's ratio, with
            // integer division. For example, screen 1080, mWidth 150 and mHeight 60 give width
            // 1080*150/750 = 216 and height 216*60/150 = 86.
            width = screenWidth * tabImage.mWidth / DESIGN_WIDTH;
            height = width * tabImage.mHeight / tabImage.mWidth;
        } else {
            // Zero sizes make onLoadSuccessed use the fixed 70x25 dp size instead.
            width = 0;
            height = 0;
        }

        FrameLayout fl = new FrameLayout(getContext());
        final TextView textView = new TextView(getContext());
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        textView.setText(title);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        // The text is added first and the image over it; only one of them is visible at a time.
        fl.addView(textView);
        fl.addView(imageView);
        // The frame is inserted at its index right away, before the picture arrives, so tab order
        // matches the adapter.
        addPromotionIconTab(position, fl);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        ImageLoader.with(getContext()).load(tabImage.mImgUrl).listener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {
            }

            @Override
            public void onLoadSuccessed(View view, String url, Object result) {
                // The load result is cast to Bitmap.
                imageView.setImageBitmap((Bitmap) result);
                FrameLayout.LayoutParams lp;
                if (height != 0 && width != 0) {
                    lp = new FrameLayout.LayoutParams(width, height);
                } else {
                    lp = new FrameLayout.LayoutParams(CommonUtils.dpToPx(70.0F), CommonUtils.dpToPx(getContext(), 25.0F));
                }
                lp.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(lp);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // The tab's size changes when the picture replaces the text, so the container is
                // laid out and redrawn again.
                tabsContainer.requestLayout();
                tabsContainer.invalidate();
            }

            @Override
            public void onLoadFailed(View view, String url, String message) {

            }
        }).execute();
    }


    /**
     * Inserts at index position, so tabs must be added in ascending order to keep the index within
     * the container's child count.
     */
    public void addPromotionIconTab(final int position, View view) {
        view.setFocusable(true);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the selection as user-driven before the smooth scroll to that page.
                setIsClicked(true);
                pager.setCurrentItem(position, true);
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The tab gets the strip's left and right padding plus 2 dp at the bottom.
        view.setPadding(getTabPaddingLeftRight(), 0, getTabPaddingLeftRight(), CommonUtils.dpToPx(2.0F));
        tabsContainer.addView(view, position, lp);
    }


    public void setClick(boolean isClicked) {
        super.setIsClicked(isClicked);
    }
}
