/*
 * Image carousel: a pager with a circle indicator, inflated from a layout, whose pages come from
 * an AutumnPagerAdapter. bindStyle reads indicator colours, radius, stroke width, loop mode and
 * interval from the data, and keeps the style object for the pages. bindData then builds the
 * adapter and, when looping is on, starts a Handler task that advances one page every interval. It
 * must run after bindStyle and after setJsRuntime, because both the style and the click runtime
 * are passed into the adapter when it is built. Page changes restart the timer; onResume and
 * onPause start and stop it.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import base.core.autumn.support.util.ColorParser;
import base.core.autumn.support.util.DensityConverter;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.R;
import com.minebex.android.hbautumn.adapter.AutumnPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;

public class AutumnViewPager extends FrameLayout implements IAutumnLifecycle, IAutumnBaseViewGroupLeaf {
    private AdViewPager viewPager;
    private CirclePageIndicator indicator;
    private AutumnPagerAdapter pagerAdapter;
    private static final String defaultFillColor = "#FF4965";//样式默认属性
    private static final String defaultPageColor = "#55ffffff";
    private static final String defaultStrokeColor = "#55ffffff";
    /**
     * Radius is in dp and is converted with dp2px in bindStyle, whereas stroke width is passed to
     * the indicator as given.
     */
    private static float defaultRadius = 3.5f;
    private static float defaultStrokeWidth = 0;
    /**
     * Default time between automatic page changes, 5000 ms, used until an "interval" value is
     * bound.
     */
    public final static int FRAGMENT_HOME_PAGE_ADS_INTERVAL = 5 * 1000;//样式默认属性

    private Handler handler;
    private Runnable autoPlayTask;
    private JsonObject style;
    private boolean loopEnabled;
    private int intervalMillis;
    private AutumnEngine.OnJsClickListener clickListener;
    private String runtimeName;

    public AutumnViewPager(Context context) {
        this(context, null);
    }

    public AutumnViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutumnViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hbautumn_view_viewpager, this);
        viewPager = (AdViewPager) findViewById(R.id.template_autumn_viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.template_autumn_viewpager_indicator);
        loopEnabled = false;
        intervalMillis = FRAGMENT_HOME_PAGE_ADS_INTERVAL;
    }

    public void bindData(JsonArray imageArray, AutumnEngine.OnJsClickListener clickListener, String runtimeName) {
        pagerAdapter = new AutumnPagerAdapter(getContext(), imageArray, style, clickListener, runtimeName);
        // One indicator circle per image in the array.
        indicator.setCircleCount(imageArray.size());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The previous timer is cancelled before a new handler replaces it, so a rebind never
        // leaves two tasks advancing the pager.
        if (handler != null) {
            handler.removeCallbacks(autoPlayTask);
        }
        // loopEnabled is whatever the last bindStyle set.
        if (loopEnabled) {
            handler = new Handler();
            autoPlayTask = new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    try {
                        // Removing before posting keeps at most one pending advance on this
                        // handler.
                        handler.removeCallbacks(autoPlayTask);
                        handler.postDelayed(autoPlayTask, intervalMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The first advance happens one full interval after binding.
            handler.postDelayed(autoPlayTask, intervalMillis);
        }
    }


    public void bindStyle(JsonObject dataSource, JsonObject style) {
        this.style = style;
        String fillColor = defaultFillColor;
        String pageColor = defaultPageColor;
        String strokeColor = defaultStrokeColor;
        float radius = defaultRadius;
        float strokeWidth = defaultStrokeWidth;
        // Loop mode is reset on every style bind, but intervalMillis keeps its previous value
        // unless "interval" is present.
        loopEnabled = false;
        if (dataSource.has("indicator_fill_color")) {
            fillColor = dataSource.get("indicator_fill_color").getAsString();
        }
        if (dataSource.has("indicator_page_color")) {
            pageColor = dataSource.get("indicator_page_color").getAsString();
        }
        if (dataSource.has("indicator_stroke_color")) {
            strokeColor = dataSource.get("indicator_stroke_color").getAsString();
        }
        if (dataSource.has("indicator_radius")) {
            radius = dataSource.get("indicator_radius").getAsFloat();
        }
        if (dataSource.has("indicator_stroke_width")) {
            strokeWidth = dataSource.get("indicator_stroke_width").getAsFloat();
        }
        // Only the exact lowercase value "loop" turns on auto-play.
        if (dataSource.has("indicator_mode") && "loop".equals(dataSource.get("indicator_mode").getAsString())) {
            loopEnabled = true;
        }
        if (dataSource.has("interval")) {
            // Read as milliseconds, since it goes straight to postDelayed.
            intervalMillis = dataSource.get("interval").getAsInt();
        }
        indicator.setRadius(DensityConverter.dp2px(getContext(), radius));
        indicator.setFillColor(ColorParser.parseColor(fillColor));
        indicator.setPageColor(ColorParser.parseColor(pageColor));
        indicator.setStrokeColor(ColorParser.parseColor(strokeColor));
        indicator.setStrokeWidth(strokeWidth);
        // Page-change events reach this listener through the indicator, which is attached to the
        // pager in bindData.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, by swipe or by the timer, restarts a full interval before the
                // next automatic advance.
                if (loopEnabled) {
                    handler.removeCallbacks(autoPlayTask);
                    handler.postDelayed(autoPlayTask, intervalMillis);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Auto-play restarts only if looping is on and bindData has already created the handler.
        if (loopEnabled && handler != null) {
            handler.postDelayed(autoPlayTask, intervalMillis);
        }
    }

    @Override
    public void onPause() {
        if (handler != null) {
            handler.removeCallbacks(autoPlayTask);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void bindData(JsonObject dataSource) {
        // The click listener and runtime name come from the last setJsRuntime call.
        bindData(dataSource.getAsJsonArray("children"), clickListener, runtimeName);
    }

    @Override
    public void setJsRuntime(AutumnEngine.OnJsClickListener clickListener, String runtimeName) {
        this.clickListener = clickListener;
        this.runtimeName = runtimeName;
    }
}
