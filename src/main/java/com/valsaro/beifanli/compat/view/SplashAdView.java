/*
 * Shows a splash ad image with a countdown label that also works as a skip button. Construction
 * records the display time in preferences. setAdAndCountDown then loads the image, wires the skip
 * and ad clicks, and starts a single-thread scheduler that decrements countDown once per second.
 * The first of a click or the countdown reaching zero shuts the scheduler down and notifies the
 * listener.
 */
package com.valsaro.beifanli.compat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.c.SplashAdCache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *启动广告页UI
 */
public class SplashAdView extends RelativeLayout {
    public interface SplashAdListener {
        /**
         * 跳过事件
         */
         void onSkip();

        /**
         * 广告点击事件
         */
        void onAdClick();
    }

    private ImageView adImage;
    private TextView countDownText;
    private Context context;
    private int countDown;
    /**
     * There is one scheduler per view, and a shut-down executor rejects new tasks, so scheduling
     * works only until the first skip, click or timeout.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public SplashAdView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.splash_ad_view, this);
        adImage = (ImageView) view.findViewById(R.id.iv_ad);
        countDownText = (TextView) view.findViewById(R.id.tv_ad_count_down);
        //记录广告展示时间
        PrefsUtils.putLong(context, SplashAdCache.spFileName, SplashAdCache.showTimeKey, System.currentTimeMillis());
    }

    public void setAdAndCountDown(String adImg, int duration, SplashAdListener listener) {
        // A zero duration defaults to 3 seconds. The increment covers the first tick, which fires
        // at once and decrements immediately. Example: 0 becomes 3, then 4, so ticks at 0, 1, 2
        // and 3 s show 3s, 2s, 1s and 0s, and the last tick calls onSkip.
        if (duration == 0) {
            duration = 3;
        }
        duration++;
        countDown = duration;
        final SplashAdListener mListener = listener;
        ImageLoadUtils.loadImageDefault(context, adImg, adImage);

        countDownText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shutdown stops further ticks, and the check avoids shutting down twice. The
                // listener is still called on every click.
                if (!scheduler.isShutdown()) {
                    scheduler.shutdown();
                }
                mListener.onSkip();
            }
        });

        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scheduler.isShutdown()) {
                    scheduler.shutdown();
                }
                mListener.onAdClick();
            }
        });

        // The task starts with no delay and repeats every second. It runs on the scheduler thread,
        // so the label update is posted to the UI thread, and context must be a BaseBeigouActivity
        // for that cast.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                countDown--;
                ((BaseBeigouActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownText.setText(countDown + "s 跳过");
                    }
                });
                if (countDown <= 0) {
                    if (!scheduler.isShutdown()) {
                        scheduler.shutdown();
                    }
                    // When the countdown runs out, onSkip is called on the scheduler thread, not
                    // the UI thread.
                    mListener.onSkip();

                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

}
