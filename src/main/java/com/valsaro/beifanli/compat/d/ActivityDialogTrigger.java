/*
 * Watches activity lifecycles to show queued popups through DialogCenter while the user is logged
 * in. A started-activity counter marks when the app returns to the foreground. The next eligible
 * resumed activity then gets the primary dialog call and, if enabled, a CompatMarker event on the
 * EventBus. Later resumes get the secondary call unless the previous or current screen is excluded
 * or isPopupAllowed rejects the page. register must be called with the Application for any of this
 * to run.
 */
package com.valsaro.beifanli.compat.d;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.valsaro.android.update.UpdateDialogActivity;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.beifanli.base.config.ConfigManager;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper.LifecycleCallbacksAdapter;
import com.valsaro.minebex.weex.WXDialogActivity;
import com.valsaro.beifanli.base.config.AppConfig;
import com.valsaro.beifanli.base.dialogcenter.DialogCenter;
import com.valsaro.beifanli.compat.activity.IntroduceActivity;
import com.valsaro.beifanli.compat.activity.SplashActivity;
import com.valsaro.beifanli.compat.stub.CompatMarker;
import com.valsaro.beifanli.compat.webview.WebViewActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 已登录时，App回到前台或切换页面后通过弹窗中心展示弹窗
 */
public class ActivityDialogTrigger {

    /**
     * A single static instance keeps all of this state across activities for the life of the
     * process.
     */
    private static LifecycleCallbacksAdapter lifecycleCallbacks = new LifecycleCallbacksAdapter() {
        private int startedCount = 0;

        /**回到前台后首个resume的activity是否还未处理*/
        private boolean firstStartPending;
        /**上一个resume的activity*/
        private WeakReference<Activity> lastResumedActivity =
                new WeakReference<>(AppGlobals.getTopActivity());

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // A jump from 0 to 1 started activities means the app just came to the foreground,
            // e.g. stopping the last activity drops the count to 0 and the next start raises it to
            // 1.
            if (startedCount == 1) {
                firstStartPending = true;
            }
        }

        /**
         * 跳过某些不合适展示弹窗的场景
         * @param activity 当前的Activity
         * @return true -> 可以弹窗  false -> 不准备弹窗
         */
        public boolean isPopupAllowed(Activity activity) {
            try {
                // WebView当前页面为中转链接或配置中指定的页面时，不弹窗
                if (activity.getClass() == WebViewActivity.class) {
                    String hostRecommendUrl = "null979";

                    try {
                        hostRecommendUrl = ConfigManager.getInstance().getConfig(
                                "hide_clipboard_popup", String.class, hostRecommendUrl);
                    } catch (Throwable ignore) {
                    }
                    // If webView or its URL is null the call throws, the outer catch swallows it,
                    // and the method allows the popup.
                    String url = ((WebViewActivity) activity).webView.getUrl();
                    if (url.contains("usual/link_transfer") || url.contains(hostRecommendUrl)) {
                        return false;
                    }
                }
            } catch (Throwable ignore) {
            }

            return true;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity.getClass() != SplashActivity.class
                    && activity.getClass() != IntroduceActivity.class
                    && activity.getClass() != UpdateDialogActivity.class) {
                if (AccountManager.isLoggedIn()) {
                    // The flag is cleared only here. If the user is logged out, or the first
                    // resumed screen is splash, intro or update, the primary call waits for the
                    // next eligible resume.
                    if (firstStartPending) {
                        if (isPopupAllowed(activity)) {
                            // Posting to the decor view defers the dialog until after this
                            // callback returns, so the activity has finished resuming before
                            // DialogCenter shows anything.
                            activity.getWindow().getDecorView().post(() -> showPrimaryDialog(activity));
                        }

                        if (AppConfig.getInstance().isCompatMarkerEnabled()) {
                            EventBus.getDefault().post(new CompatMarker());
                        }

                        firstStartPending = false;
                    } else if (lastResumedActivity != null &&
                            lastResumedActivity.get() != null &&
                            lastResumedActivity.get().getClass() != UpdateDialogActivity.class &&
                            lastResumedActivity.get().getClass() != WXDialogActivity.class &&
                            !"NewerWelfareVideoActivity".equals(activity.getClass().getSimpleName()) &&
                            isPopupAllowed(activity)) {
                        activity.getWindow().getDecorView().post(() -> showSecondaryDialog(activity));
                    }
                }
            }

            // Updated after the checks above, so the else branch compares against the previous
            // screen, not the current one; excluded activities are recorded too.
            lastResumedActivity = new WeakReference<>(activity);
        }

        private void showPrimaryDialog(Activity activity) {
            DialogCenter.INSTANCE.showDialogs(activity);
        }

        private void showSecondaryDialog(Activity activity) {
            DialogCenter.INSTANCE.showDialogs(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }
    };

    public static void register(Application app) {
        // Activity lifecycle callbacks exist only from API 14, hence the version check.
        if (app != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void unregister(Application app) {
        if (app != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
