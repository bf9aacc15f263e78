/*
 * Shows banner ads for the content feed in a ViewPager carousel, with dot indicators laid over the
 * pager's bottom edge. setData replaces the pager and the list, and initDots builds one dot per
 * ad. While scrolling, the listener passes blended theme colours to BdLoopListener. On selection
 * it moves the enabled dot, updates descText, notifies listeners and reports an ad_show event.
 * Pager positions are reduced modulo the list size before indexing mLoopData.
 */
package com.valsaro.beifanli.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.GradientColorUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.ads.BdAdLoopAdapter;
import com.valsaro.beifanli.home.ads.BdBaseLoopAdapter;
import com.valsaro.beifanli.home.ads.BdDataokeBaseLoopView;
import com.valsaro.beifanli.home.model.HomeDataokeModelBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于广告展示的首页广告
 */

public class BdDataokeAdsHomeLoopView extends BdDataokeBaseLoopView<HomeDataokeModelBean.BannerAds> {

    private static final String TAG = "BdAdsHomeLoopView";

    public BdDataokeAdsHomeLoopView(Context context) {
        this(context, null);
    }

    public BdDataokeAdsHomeLoopView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BdDataokeAdsHomeLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the layout id, and no view is rebuilt here.
     */
    @Override
    public void setLoopLayout(int loopLayout) {
        this.mLoopLayoutId = loopLayout;
    }

    /**
     * This is an optional host callback. Every use is null-checked, so its events are dropped when
     * none is set.
     */
    private BdLoopListener loopListener;

    public void setBdLoopListener(BdLoopListener listener) {
        this.loopListener = listener;
    }

    /**
     * buildLoopLayout adds the pager, the background image and the indicator container to this
     * view directly, so the pager is child 0. The RelativeLayout it returns is appended last and
     * holds no children.
     */
    @Override
    public void initRealView() {
        addView(buildLoopLayout());
    }

    /**
     * 刷新数据
     */
    @Override
    public void setData(List<HomeDataokeModelBean.BannerAds> ads) {
        // A null or empty list leaves the current pages, dots and auto loop unchanged.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        // Stops the auto loop, then swaps child 0, which is the current pager, for a new ViewPager
        // at the same index with the same id. Because the id is unchanged, the indicator's
        // ALIGN_BOTTOM rule still finds the new pager.
        stopAutoLoop();
        removeViewAt(0); // 移除第一个子view
        addViewPager();// 重新addViewPager
        mLoopData = null;
        mLoopData = ads;
        // The new pager and the new list are set before this call, and initAdapter builds its
        // adapter from mLoopData and mViewPager.
        initLoopViewPager();
        invalidate();
    }

    /**
     * Default extra space below each dot, in dp, which initDots converts to pixels.
     */
    private static final int DEFAULT_INDICATOR_GAP = 11;
    /**
     * buildLoopLayout reads this once for the indicator container. A later setIndicatorGravity
     * therefore only changes the margins of dots built afterwards.
     */
    private int indicatorGravity = Gravity.CENTER_VERTICAL;
    /**
     * setExtraDotBottomMargin changes the dp value for this instance the next time its dots are
     * built.
     */
    private int extraDotBottomMargin = DEFAULT_INDICATOR_GAP;
    /**
     * Raw pixel margin before the first dot under LEFT gravity, or after the last dot under RIGHT
     * gravity.
     */
    private int indicatorMarginLeftRight = 0;

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }

    public void setExtraDotBottomMargin(int extraDotBottomMargin) {
        this.extraDotBottomMargin = extraDotBottomMargin;
    }

    /**
     * indicator 离屏幕左右两侧的距离
     */
    public void setIndicatorMarginLeftRight(int indicatorMarginLeftRight) {
        this.indicatorMarginLeftRight = indicatorMarginLeftRight;
    }

    /**
     * Builds a replacement pager with an 8 dp page gap. Inserting it at index 0 keeps it below the
     * background image and the indicator in drawing order.
     */
    private void addViewPager() {
        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.loop_view_pager);
        mViewPager.setPageMargin(BdUtils.dpToPxFloat(8.0F));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mViewPager, 0, params);
    }

    private ImageView activityBgView;

    private View buildLoopLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.loop_view_pager);
        LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mViewPager, viewPagerParams);

        activityBgView = new ImageView(getContext());
        activityBgView.setId(R.id.iv_activity_bg);
        activityBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        final RelativeLayout.LayoutParams avtivityLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        activityBgView.setLayoutParams(avtivityLayoutParams);
        activityBgView.setVisibility(View.GONE);
        addView(activityBgView);

        // The container is bottom-aligned with the pager by id, so the dots overlay the banner's
        // lower edge. A negative gravity falls back to CENTER_VERTICAL.
        RelativeLayout indicatorLayout = new RelativeLayout(getContext());
        LayoutParams indicatorContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, mViewPager.getId());
        indicatorLayout.setGravity(indicatorGravity < 0 ? Gravity.CENTER_VERTICAL : indicatorGravity);
        addView(indicatorLayout, indicatorContainerParams);

        dotsView = new LinearLayout(getContext());
        dotsView.setId(R.id.loop_view_dots);
        LayoutParams dorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotsView.setOrientation(LinearLayout.HORIZONTAL);
        // -1 is RelativeLayout.TRUE, so the dot row is centred in the container both ways.
        dorParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        dorParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        indicatorLayout.addView(dotsView, dorParams);

        return layout;
    }

    @Override
    protected BdBaseLoopAdapter initAdapter() {
        return new BdAdLoopAdapter(getContext(), mLoopData, mViewPager);
    }

    /**
     * Rebuilds one dot per page, and a single page gets no dots. Each bottom margin is mDotMargin
     * plus extraDotBottomMargin in dp. For example, the default 11 dp at a density of 3 adds 33
     * px.
     */
    @Override
    protected void initDots(int length) {
        if (dotsView == null) {
            return;
        }
        dotsView.removeAllViews();
        if (length == 1) {
            return;
        }
        for (int i = 0; i < length; i++) {
            ImageView item = new ImageView(getContext());
            item.setBackgroundResource(mDotSelector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(getDotMargin(i, length, true),
                    (int) mDotMargin,
                    getDotMargin(i, length, false),
                    (int) mDotMargin + CommonUtils.dpToPx((float) extraDotBottomMargin));
            if (i == 0) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
            dotsView.addView(item, params);
        }
    }

    /**
     * LEFT gives only the first dot a left margin, indicatorMarginLeftRight, and every dot
     * mDotMargin on its right. RIGHT gives no left margins, and every right margin is mDotMargin
     * except the last dot's, which is indicatorMarginLeftRight unless that is 0. For example,
     * RIGHT with 3 dots and a margin of 30 gives right margins of mDotMargin, mDotMargin and 30.
     * Other gravities use mDotMargin on both sides.
     */
    private int getDotMargin(int i, int length, boolean isMarginLeft) {
        if (indicatorGravity == Gravity.LEFT) {//向左对齐
            if (isMarginLeft) {
                if (i == 0) {
                    return indicatorMarginLeftRight;
                } else {
                    return 0;
                }
            } else {
                return (int) mDotMargin;
            }
        } else if (indicatorGravity == Gravity.RIGHT) {//向右对齐
            if (isMarginLeft) {
                return 0;
            } else {
                int lastMargin = indicatorMarginLeftRight == 0 ? (int) mDotMargin : indicatorMarginLeftRight;
                if (i == length - 1) {
                    return lastMargin;
                } else {
                    return (int) mDotMargin;
                }
            }
        }
        return (int) mDotMargin;
    }


    @Override
    protected void setOnPageChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Positions past the end wrap onto the list, so position 5 with 2 ads reads ad 1.
                int moveToPosition = position % mLoopData.size();
                if (offset == 0) {
                    int themeColor = mLoopData.get(moveToPosition).themeIntColor;
                    if (loopListener != null) {
                        loopListener.onThemeColorChanged(themeColor);
                    }
                } else {
                    // Mid-scroll, the colour is blended from this ad toward the next one by
                    // offset, wrapping from the last ad to the first. An offset of 0.5 gives a
                    // halfway mix.
                    int currentColor = mLoopData.get(moveToPosition).themeIntColor;
                    int nextColor;
                    if (moveToPosition + 1 < mLoopData.size()) {
                        nextColor = mLoopData.get(moveToPosition + 1).themeIntColor;
                    } else {
                        nextColor = mLoopData.get(0).themeIntColor;
                    }

                    int tempColor = GradientColorUtils.interpolateColor(currentColor, nextColor, offset);
                    if (loopListener != null) {
                        loopListener.onThemeColorChanged(tempColor);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                int moveToPosition = position % mLoopData.size();

                // Disables the previous dot and enables the new one. The null checks cover the
                // single-page case with no dots, and a currentPosition of -1 skips the disable
                // step.
                if (dotsView != null && currentPosition != -1 && dotsView.getChildAt(currentPosition) != null) {
                    dotsView.getChildAt(currentPosition).setEnabled(false);
                }
                if (dotsView != null && dotsView.getChildAt(moveToPosition) != null) {
                    dotsView.getChildAt(moveToPosition).setEnabled(true);
                }
                currentPosition = moveToPosition;

                // Shows the ad's desc when it is non-empty and hides descText otherwise.
                // Visibility is only set when it changes.
                if (descText != null) {
                    if (!TextUtils.isEmpty(mLoopData.get(moveToPosition).desc)) {
                        if (descText.getVisibility() != VISIBLE) {
                            descText.setVisibility(VISIBLE);
                        }
                        final String desc = mLoopData.get(moveToPosition).desc;
                        descText.setText(desc);
                    } else {
                        if (descText.getVisibility() == VISIBLE) {
                            descText.setVisibility(GONE);
                        }
                    }
                }

                // Only the first and last ads notify mOnLoopListener, passing the raw pager
                // position. With one ad, only the first-page branch runs.
                if (mOnLoopListener != null) {
                    if (moveToPosition == 0) {
                        mOnLoopListener.onFirstPageSelected(position);
                    } else if (moveToPosition == mLoopData.size() - 1) {
                        mOnLoopListener.onLastPageSelected(position);
                    }
                }
                if (loopListener != null) {
                    loopListener.onBannerSelected(position, mLoopData.get(moveToPosition));
                }

                // Every selection reports ad_show with a fixed e_name, the ad's rid, target and
                // title, and the raw pager position rather than the list index.
                Ads ads = mLoopData.get(moveToPosition);
                Map<String, Object> params = new HashMap<>();
                params.put("e_name", "内容流轮播广告位_曝光");
                params.put("router", "bfl/mart/home");
                params.put("rid", ads.rid);
                params.put("position", position);
                params.put("target", ads.target);
                params.put("tab", "无");
                params.put("title", ads.title);
                Analyser.peekInstance().onEventWithParams("ad_show", params);
            }
        });
    }

    /**
     * This method is empty, because new ads arrive through setData.
     */
    @Override
    public void refreshData(List<Ads> loopData) {

    }

    /**
     * onBannerSelected receives the raw pager position and the selected ad. onThemeColorChanged
     * receives the ad's own colour or a blend during a scroll.
     */
    public interface BdLoopListener {
        void onBannerSelected(int pos, HomeDataokeModelBean.BannerAds data);

        void onThemeColorChanged(int color);
    }

}
