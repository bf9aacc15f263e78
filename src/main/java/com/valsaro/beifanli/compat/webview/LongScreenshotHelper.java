/*
 * Loads a page in a separate WebViewFragment and auto-scrolls it so that lazily loaded content
 * renders before a long screenshot is taken. Callers set the page URL first, then showFragment
 * adds the fragment. Its load callbacks show a loading dialog, start scrolling on success, or show
 * a toast and stop on failure. Scrolling runs on delayed handler messages, one screen height per
 * step, until the bottom or a step limit is reached. The view is then returned to the top and
 * resized to its content height, capped at 8000 px. shareScreenshot only records an analytics
 * event.
 */
package com.valsaro.beifanli.compat.webview;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.IPageLoadListener;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.compat.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * @Description: 分享时的长截图功能实现类。
 */

public class LongScreenshotHelper implements NoLeakHandler.MessageHandler {

    private static final int MSG_FINISH = 1;
    private static final int MSG_SCROLL = 2;
    /**
     * Delays in milliseconds: 3500 after load before the first scroll, 600 between scroll steps,
     * and 1000 after resizing before the finish message.
     */
    private static final int START_DELAY_MS = 3500;
    private static final int SCROLL_DELAY_MS = 600;
    private static final int FINISH_DELAY_MS = 1000;

    //按屏高滚动，最多滚到约8000px的次数
    private static final int MAX_SCROLL_COUNT = (int) (4000 * 2f / BdUtils.getScreenHeight(AppGlobals.getApplication()) + 0.5f - 1);

    /**
     * NoLeakHandler delivers messages back to this object's handleMessage.
     */
    private final NoLeakHandler handler = new NoLeakHandler(this);
    private int scrollCount = 0;
    /**
     * A soft reference keeps the helper from holding the activity alive; every use checks for a
     * null field and a cleared reference.
     */
    private SoftReference<BaseActivity> activityRef;
    private WebView sourceWebView;
    private WebView fragmentWebView;
    private WebViewFragment fragment;
    private String pageUrl;
    private String currentUrl;
    private String thumbUrl;

    public LongScreenshotHelper(BaseActivity activity, WebView sourceWebView) {
        activityRef = new SoftReference<>(activity);
        this.sourceWebView = sourceWebView;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void showFragment(int containerLayoutId) {
        // Each call creates a new fragment that loads pageUrl, which must be set beforehand.
        fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", pageUrl);
        fragment.setArguments(args);
        // The listener is set before the activity check below, so if the activity is gone, the
        // fragment is configured but never added.
        fragment.setPageLoadListener(new IPageLoadListener() {
            @Override
            public void onLoadSuccess() {
                startScrolling(fragment);
            }

            @Override
            public void onLoadFailed() {
                onCaptureFailed();
            }

            @Override
            public void onLoadStart() {
                showLoading();
            }
        });
        if (activityRef == null) {
            return;
        }
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A fragment left over from an earlier capture under the same tag is removed first, so the
        // container holds only one capture fragment.
        Fragment familyFragment = fragmentManager.findFragmentByTag(WebViewFragment.class.getName());
        if (familyFragment != null) {
            fragmentManager.beginTransaction().remove(familyFragment).commit();
        }
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the change can then be lost on restore.
        fragmentManager.beginTransaction()
                .add(containerLayoutId, fragment, WebViewFragment.class.getName())
                .commitAllowingStateLoss();
    }

    private void onCaptureFailed() {
        ToastUtils.showShort("生成长图失败");
        hideLoading();
        stopScrolling();
    }

    private void showLoading() {
        if (activityRef == null) {
            return;
        }
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showLoadingDialog(R.string.loading_gen_long_screen_shoot);
        }
    }

    private void hideLoading() {
        if (activityRef == null) {
            return;
        }
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
    }

    private void startScrolling(final WebViewFragment fragment) {
        fragmentWebView = fragment.getWebView();
        if (fragmentWebView == null) {
            return;
        }
        // Clearing the listener keeps later load callbacks from the fragment from starting another
        // scroll sequence.
        fragment.setPageLoadListener(null);
        // Posting to the WebView queues the delayed start behind UI work already pending on the
        // main thread.
        fragmentWebView.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(MSG_SCROLL, START_DELAY_MS);
            }
        });
    }

    private void scrollStep() {
        // With a 2000 px screen, MAX_SCROLL_COUNT is (int)(8000 / 2000 + 0.5 - 1) = 3, so at most
        // three screens are scrolled before the page is finalized.
        if (fragmentWebView.canScrollVertically(1) && scrollCount < MAX_SCROLL_COUNT) {
            LogUtils.info("autoScrollWebViewPage", String.format("cur count = %d", scrollCount));
            fragmentWebView.scrollBy(0, BdUtils.getScreenHeight(AppGlobals.getApplication()));
            scrollCount++;
            handler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
        } else {
            // The count is reset so a later capture starts from zero.
            scrollCount = 0;
            fragmentWebView.scrollTo(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the full content
            // height rather than the visible height. That height is capped at 8000 px and applied
            // as the layout height.
            fragmentWebView.measure(0, 0);
            int contentHeight = fragmentWebView.getMeasuredHeight();
            contentHeight = contentHeight > 8000 ? 8000 : contentHeight;
            fragmentWebView.getLayoutParams().height = contentHeight;
            fragmentWebView.requestLayout();
            handler.sendEmptyMessageDelayed(MSG_FINISH, FINISH_DELAY_MS);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCROLL:
                scrollStep();
                break;
            default:
                break;
        }
    }

    /**
     * Removes both kinds of pending message. It is called on load failure and is public, so the
     * owner can call it when abandoning a capture.
     */
    public void stopScrolling() {
        handler.removeMessages(MSG_SCROLL);
        handler.removeMessages(MSG_FINISH);
    }

    /**
     * Reports currentUrl and the current page's router from PageSessionTracker; no image is
     * produced here.
     */
    public void shareScreenshot() {
        HashMap<String, Object> event = new HashMap<>();
        event.put("e_name", "调用分享组件");
        event.put("url", currentUrl);
        event.put("channel", "longcapture");
        event.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
        Analyser.peekInstance().trackEvent("event_share", event);
    }
}
