/*
 * Image view for an ad that opens a different target depending on where it is tapped. Touches feed
 * a GestureDetector, whose single-tap callback passes the tap coordinates to handleSpotClick. If
 * the ad has hotspots and a positive width, the tap is scaled into the ad's coordinates and tested
 * against each hotspot rectangle; otherwise the whole ad is opened. Each opening notifies the
 * listener, routes through Router.openAd and logs an ad_click event.
 */
package com.valsaro.beifanli.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.beifanli.base.utils.Router;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持多热点点击的广告图
 */
public class BdHotSpotImageView extends AppCompatImageView {

    /**
     * Sent as the router value in every ad_click event from this view.
     */
    public static final String ROUTER = "bfl/mart/home";

    private static final int MAX_SPOT_LEVEL = 4;
    private static final int DEFAULT_SPOT_LEVEL = 3;

    private GestureDetector mGestureDetector;
    private Ads mData;
    private SpotClickListener mSpotClickListener;

    private class SpotGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            handleSpotClick(x, y);
            return true;
        }
    }


    public BdHotSpotImageView(Context context) {
        this(context, null);
    }

    public BdHotSpotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The detector is created only here; the one-argument constructor reaches it by delegating
        // to this one.
        mGestureDetector = new GestureDetector(context, new SpotGestureListener());
    }

    public BdHotSpotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always claims the event so the view keeps receiving the rest of the gesture, letting the
        // detector see the up event that triggers onSingleTapUp.
        return true;
    }

    /**
     * 设置广告图数据
     *
     * @param ads 广告数据
     */
    public void setData(Ads ads) {
        mData = ads;
    }

    public void setSpotClickListener(SpotClickListener spotClickListener) {
        mSpotClickListener = spotClickListener;
    }

    private void handleSpotClick(int x, int y) {
        if (mSpotClickListener != null) {
            // Fires on every tap, before any hotspot is matched and even when no data is set.
            mSpotClickListener.onSpotClick();
        }
        if (mData != null && mData.mHotspots != null && !mData.mHotspots.isEmpty() && mData.width > 0) {
            // 处理多热点：把点击坐标换算到广告图的坐标系
            final int screenWidth = mData.width;
            final int viewWidth = getWidth();
            // Both axes are scaled by the same width ratio, so the image keeps its aspect.
            // Example: ad width 750 and view width 375 turn a tap at (100, 40) into (200, 80) in
            // ad coordinates.
            int clickX = x * screenWidth / viewWidth;
            int clickY = y * screenWidth / viewWidth;
            int hotspotSize = mData.mHotspots.size();
            for (int i = 0; i < hotspotSize; i++) {
                Ads ads = mData.mHotspots.get(i);
                // Each hotspot inherits sid, rid and e_name from the parent ad before its
                // rectangle is checked, so routing and the logged event carry the parent's values.
                ads.sid = mData.sid;
                ads.rid = mData.rid;
                ads.e_name = mData.e_name;
                // mRect is read as left, top, right, bottom; the comparisons below are strict, so
                // a tap exactly on an edge misses.
                if (ads.mRect == null || ads.mRect.length < 4) {
                    continue;
                }
                // There is no break, so every rectangle containing the tap opens its ad and logs
                // its own event.
                if (clickX > ads.mRect[0] && clickX < ads.mRect[2]) {
                    if (clickY > ads.mRect[1] && clickY < ads.mRect[3]) {
                        if (mSpotClickListener != null) {
                            mSpotClickListener.onHotspotClick(ads);
                        }
                        Router.openAd(getContext(), ads);
                        Map<String, Object> args = new HashMap<>();
                        args.put("e_name", ads.e_name);
                        args.put("router", ROUTER);
                        args.put("rid", ads.rid);
                        args.put("target", ads.target);
                        args.put("title", ads.title);
                        Analyser.peekInstance().onEventWithParams("ad_click", args);
                    }
                }
            }
        } else if (mData != null) {
            //只有底图的情况 即单热点的处理
            if (mSpotClickListener != null) {
                // Reached when there are no hotspots or the width is not positive; the tap then
                // opens the base ad itself.
                mSpotClickListener.onHotspotClick(mData);
            }
            Router.openAd(getContext(), mData);
            Map<String, Object> args = new HashMap<>();
            args.put("e_name", mData.e_name);
            args.put("router", ROUTER);
            args.put("rid", mData.rid);
            args.put("target", mData.target);
            args.put("title", mData.title);
            Analyser.peekInstance().onEventWithParams("ad_click", args);
        }
    }

    /**
     * onSpotClick runs on each tap, and onHotspotClick runs before each Router.openAd.
     */
    public interface SpotClickListener {

        /**
         * 点击热点跳转前回调
         */
        void onHotspotClick(Ads hotSpotData);
        /**
         * 每次点击时回调，在处理热点之前
         */
        void onSpotClick();
    }
}
