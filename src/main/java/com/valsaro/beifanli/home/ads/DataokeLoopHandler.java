/*
 * Drives the auto-scroll loop of a BdDataokeBaseLoopView. Each message either moves its ViewPager
 * one page with animation or re-sets the current page without animation, then asks the view to
 * schedule the next message after its interval. The view and activity are held through weak
 * references, so queued messages do not keep them alive. Once either is gone, pending messages are
 * removed and the view's resources are released.
 */
package com.valsaro.beifanli.home.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DataokeLoopHandler extends Handler {
    private final WeakReference<BdDataokeBaseLoopView> loopViewRef;
    private final WeakReference<Activity> activityRef;

    public DataokeLoopHandler(BdDataokeBaseLoopView loopView, Activity activity) {
        loopViewRef = new WeakReference<>(loopView);
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final Activity activity = activityRef.get();
        final BdDataokeBaseLoopView loopView = loopViewRef.get();
        if (activity == null || loopView == null) {
            removeMessages(0);
            removeMessages(1);
            if (loopView != null) {
                loopView.releaseResources();
            }
            return;
        }

        // With auto-scroll off, the message is dropped and nothing is rescheduled, so the loop
        // stays stopped until a new message is sent.
        if (!loopView.isAutoScroll()) {
            return;
        }
        switch (msg.what) {
            case 0:// 自动滚动
                // Direction 0 scrolls backwards, so from item 5 it goes to 4. Any other direction
                // goes to 6.
                int next = loopView.getDirection() == 0 ? -1 : 1;
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() + next,
                        true);
                loopView.sendScrollMessage(loopView.getInterval());
                break;
            case 1:// 重设当前item
                // Stepping back one and then forward one without animation ends on the same index,
                // re-setting the current item in place.
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() - 1, false);
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() + 1, false);
                loopView.sendScrollMessage(loopView.getInterval());
                break;
        }
    }
}
