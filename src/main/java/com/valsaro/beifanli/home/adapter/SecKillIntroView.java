/*
 * Builds the flash-sale price block of the product detail screen and runs its live countdown. The
 * constructor inflates the layout straight into the activity's container and looks up the views.
 * onDataLoaded then fills the prices, sales text and optional activity-hint list from the seckill
 * data. It also starts a 100 ms countdown to the end time. When the countdown finishes it sets
 * activityEnded, after which isLoading shows a toast and returns true. onRetry cancels the timer.
 * The two track methods send purchase-click and detail-click analytics events.
 */
package com.valsaro.beifanli.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.CountDownHelper;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.activity.PdtDetailActivity;
import com.valsaro.beifanli.home.model.ProductDetailTem;
import com.valsaro.beifanli.interfaces.IProductDetailAdapter;

import java.util.HashMap;
import java.util.Locale;

/**
 * 倒计时产品详情
 */
public class SecKillIntroView implements IProductDetailAdapter {

    /**
     * Tick period in milliseconds passed to start(); a tenth of a second matches the one-decimal
     * seconds display, so the last digit changes on every tick.
     */
    private static final int COUNT_DOWN_INTERVAL = 100;

    PdtDetailActivity activity;
    protected View rootView;

    protected TextView originPriceView;
    protected TextView priceView;
    protected TextView saleCountView;

    protected RecyclerView activityList;

    protected ProductDetailTem.ProductDetailTemData detailData;

    private CountDownHelper countDownHelper;

    private TextView countdownDayView;
    private TextView countdownHourView;
    private TextView countdownMinuteView;
    private TextView countdownSecondView;

    private boolean activityEnded;

    public SecKillIntroView(PdtDetailActivity context) {
        this.activity = context;

        this.countDownHelper = new CountDownHelper();

        // With attachToRoot true, inflate returns the parent container rather than the layout's
        // own root, so rootView is mFlContainer1 and every lookup below searches the whole
        // container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_pdt_sec_kill_activity_introduce, activity.mFlContainer1, true);
        saleCountView = rootView.findViewById(R.id.tvSaleCount);
        priceView = rootView.findViewById(R.id.tvPrice);
        originPriceView = rootView.findViewById(R.id.tvOriginPrice);

        activityList = rootView.findViewById(R.id.rvActivity);

        BdUtils.setStrikeThrough(originPriceView);

        countdownDayView = rootView.findViewById(R.id.tv_countdown_day);
        countdownHourView = rootView.findViewById(R.id.tv_countdown_hour);
        countdownMinuteView = rootView.findViewById(R.id.tv_countdown_minute);
        countdownSecondView = rootView.findViewById(R.id.tv_countdown_second);
    }

    @Override
    public void onDataLoaded(ProductDetailTem.ProductDetailTemData detailTemData) {
        // Requires detailTemData and its seckillActivity to be non-null, because their fields are
        // read directly.
        ProductDetailTem.SecKillActivityBean data = detailTemData.seckillActivity;
        this.detailData = detailTemData;

        originPriceView.setText(BdUtils.concatPriceText("\uffe5", data.itemPrice));
        priceView.setText(BdUtils.buildPriceSpan("\uffe5", data.itemDiscountPrice, 26.0F));
        saleCountView.setText(data.itemSaleDesc);

        // An empty or null activity list hides the RecyclerView, and a layout manager is attached
        // only when there is something to show.
        if (data.activityArray != null && data.activityArray.size() != 0) {
            activityList.setLayoutManager(new LinearLayoutManager(activity));
            ActivityHintAdapter adapter = new ActivityHintAdapter(activity, data.activityArray);
            activityList.setAdapter(adapter);
        } else {
            activityList.setVisibility(View.GONE);
        }

        countDownHelper.setEndTime(data.gmtEnd)
                .setCountDownListener(new CountDownHelper.OnCountDownListener() {
                    @Override
                    public void onTick(long leftTimeInMilli) {
                        // Worked example: 90061500 ms gives 1 day; 90061500/3600000 = 25 hours
                        // minus 24 = 1 hour; 90061500/60000 = 1501 minutes minus (24+1)*60 = 1
                        // minute; the day constant 86400000 still fits in an int.
                        int leftDay = (int) (leftTimeInMilli / (1000 * 60 * 60 * 24)); // 剩余天数
                        int leftHour = (int) (leftTimeInMilli / (1000 * 60 * 60) - leftDay * 24); // 剩余小时
                        int leftMinute = (int) (leftTimeInMilli / 1000 / 60 - (leftDay * 24 + leftHour) * 60); // 剩余分钟
                        countdownDayView.setText(leftDay + "");
                        countdownHourView.setText(String.format(Locale.CHINA, "%02d", leftHour));
                        countdownMinuteView.setText(String.format(Locale.CHINA, "%02d", leftMinute));
                        // Seconds are the total seconds modulo 60 with one decimal, so 90061500 ms
                        // shows "1.5". Width 2 is smaller than the formatted text, so no leading
                        // zero is added.
                        countdownSecondView.setText(String.format(Locale.CHINA, "%02.1f", leftTimeInMilli / (float) 1000 % 60));
                    }

                    @Override
                    public void onFinish() {
                        // Read by isLoading; it stays true for the life of this view because
                        // nothing resets it.
                        activityEnded = true;
                        countdownSecondView.setText(String.format(Locale.CHINA, "%02.1f", (float) 0));
                    }
                }).start(COUNT_DOWN_INTERVAL);
    }

    @Override
    public void onRetry() {
        // Stops ticks from the current timer; the next onDataLoaded sets a new end time and
        // listener and starts it again.
        countDownHelper.cancel();
    }

    @Override
    public boolean isLoading() {
        // Before any data loads, or while time remains, this returns false without showing a
        // toast.
        if (activityEnded) {
            activity.showToast("来晚啦，活动已结束~");
            return true;
        }
        return false;
    }

    @Override
    public void trackProductEvent(String router, String iid, String platform, String utmSource, String cid) {
        // Only router, item id and platform are put in the event map.
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("router", router);
        eventData.put("item_id", iid);
        eventData.put("platform", platform);
        PageTracker.getInstance().sendEvent("限时秒杀商祥_购买点击", eventData);
    }

    @Override
    public void onProductEvent(String router, String iid) {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("router", router);
        eventData.put("item_id", iid);
        PageTracker.getInstance().sendEvent("限时秒杀_商祥点击", eventData);
    }

}
