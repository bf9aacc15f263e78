/*
 * Image view for an ad that turns single taps into ad actions, acting either on the whole ad or on
 * hotspot rectangles inside it. Touches go to a GestureDetector, whose listener passes the tap
 * position to handleTap; handleTap reports to the optional SpotClickListener and hands the chosen
 * Ads object to AdsHandlerChain. setData supplies the ad that taps act on and must be called
 * before the first tap.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

public class HotSpotImageView extends ImageView {

    private GestureDetector gestureDetector;
    private SpotClickListener spotClickListener;
    private Ads ads;

    public HotSpotImageView(Context context) {
        this(context, null);
    }

    public HotSpotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotSpotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new SpotTapListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the whole gesture coming to this view, including the
        // ACTION_DOWN the detector needs before it can recognise a tap.
        return true;
    }

    public void setData(Ads ads) {
        this.ads = ads;
    }

    public void setSpotClickListener(SpotClickListener spotClickListener) {
        this.spotClickListener = spotClickListener;
    }

    private class SpotTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            handleTap(x, y);
            return true;
        }
    }

    private void handleTap(int x, int y) {
        // onSpotTap fires on every tap, before any hit test.
        if (spotClickListener != null) {
            spotClickListener.onSpotTap();
        }

        // With no hotspots, or no positive source width to map onto, the whole ad is handled.
        if (ads.mHotspots == null || ads.mHotspots.isEmpty() || ads.width <= 0) {
            if (spotClickListener != null) {
                spotClickListener.onSpotClicked(ads);
            }
            AdsHandlerChain.handle(ads, getContext());
            return;
        }

        // 按显示宽度与原始宽度的比例换算点击坐标
        x = x * ads.width / this.getWidth();
        y = y * ads.width / this.getWidth();

        // Coordinates are now in source pixels: with ads.width 750 and a view 375px wide, a tap at
        // (100, 40) maps to (200, 80).
        int size = ads.mHotspots.size();
        for (int i = 0; i < size; i++) {
            Ads sub = ads.mHotspots.get(i);
            // Every hotspot gets the parent's tracking fields before its hit test, and this copy
            // is made on every tap.
            sub.sid = ads.sid;
            sub.rid = ads.rid;
            sub.e_name = ads.e_name;
            sub.mCategoryTitle = ads.mCategoryTitle;

            // mRect is read as left, top, right, bottom. The bounds are exclusive, so a tap
            // exactly on an edge misses, and every overlapping hotspot that contains the point
            // fires.
            if (sub.mRect != null && sub.mRect.length >= 4) {
                if (x > sub.mRect[0] && x < sub.mRect[2] && y > sub.mRect[1] && y < sub.mRect[3]) {
                    if (spotClickListener != null) {
                        spotClickListener.onSpotClicked(sub);
                    }
                    AdsHandlerChain.handle(sub, getContext());
                }
            }
        }
    }

    public interface SpotClickListener {
        void onSpotTap();

        void onSpotClicked(Ads ads);
    }
}
