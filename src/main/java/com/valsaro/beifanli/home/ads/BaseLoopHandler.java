/*
 * Runs the auto-scroll loop for a BdBaseLoopView. Message 0 pages its ViewPager one step with
 * animation, and message 1 re-applies the current page without animation. Both then have the view
 * schedule the next message after its interval. Weak references to the view and activity let them
 * be collected while messages are queued. When either is gone, messages 0 and 1 are removed and
 * the view releases its resources.
 */
package com.valsaro.beifanli.home.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseLoopHandler extends Handler {
    private final WeakReference<BdBaseLoopView> loopViewRef;
    private final WeakReference<Activity> activityRef;

    public BaseLoopHandler(BdBaseLoopView loopView, Activity activity) {
        loopViewRef = new WeakReference<>(loopView);
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final Activity activity = activityRef.get();
        final BdBaseLoopView loopView = loopViewRef.get();
        if (activity == null || loopView == null) {
            removeMessages(0);
            removeMessages(1);
            if (loopView != null) {
                loopView.releaseResources();
            }
            return;
        }

        // Disabled auto-scroll drops the message without rescheduling, which stops the loop.
        if (!loopView.isAutoScroll()) {
            return;
        }
        switch (msg.what) {
            case 0:// 自动滚动
                // With direction 0, item 3 moves to 2. Any other value moves it to 4.
                int next = loopView.getDirection() == 0 ? -1 : 1;
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() + next,
                        true);
                loopView.sendScrollMessage(loopView.getInterval());
                break;
            case 1:// 重设当前item
                // The net index is unchanged, and both moves are unanimated.
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() - 1, false);
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() + 1, false);
                loopView.sendScrollMessage(loopView.getInterval());
                break;
        }
    }
}
