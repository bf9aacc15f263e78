/*
 * Builds intents for login, home, web view and other app screens, mostly through router URLs, and
 * starts or finishes activities with fixed transition animations. The start helpers go through the
 * safeStart methods, which print and swallow launch exceptions, and then apply an animation. When
 * the matching MinebexConfig field is set, some builders return that stored intent instead of a new
 * one, handing back the same shared object each time.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.base.R;

public class IntentHelper {
    public final static String TAG = "IntentHelper";

    /**
     * Values callers can pass to openTab; openMainTab passes 0 directly.
     */
    public static final int TAB_INDEX_1 = 1;
    public static final int TAB_INDEX_2 = 2;
    public static final int TAB_INDEX_3 = 3;

    public static Intent getLoginIntent(Context context) {
        // A stored pending intent takes priority over the router login screen and is returned as
        // is, so extras a caller adds stay on that shared instance.
        if (MinebexConfig.pendingIntent != null) {
            return MinebexConfig.pendingIntent;
        }

        Intent intent = new Intent();
        // Resolves the login activity class through HBRouter from the app's scheme plus the login
        // path.
        intent.setClass(context, HBRouter.getActivityName(HBRouter.URL_SCHEME + "://login"));
        return intent;
    }

    /**
     * 跳首页
     */
    public static void openMainTab(Activity activity) {
        openTab(activity, 0);
    }

    public static void openTab(Activity activity, int index) {
        Intent intent = getHomeIntent(activity);
        intent.putExtra("tab", index);
        startActivitySlideIn(activity, intent);
    }

    /**
     * 获取主页面intent
     */
    public static Intent getHomeIntent(Context context) {
        Intent intent = new Intent();
        // The home route is read from MinebexConfig.martShowPath each time this is called.
        intent.setClass(context, HBRouter.getActivityName("minebex://" + MinebexConfig.martShowPath));
        return intent;
    }

    public static Intent getPersistWebviewIntent(Context context) {
        return (MinebexConfig.resultIntent != null)
                ? MinebexConfig.resultIntent
                : UriUtils.buildViewIntent("minebex://persist_webview");
    }

    public static Intent getVerifyDialogIntent(Context context) {
        return UriUtils.buildViewIntent("minebex://verify_dialog");
    }

    public static Intent getWebviewIntent(Context context) {
        return (MinebexConfig.launchIntent != null) ?
                MinebexConfig.launchIntent :
                UriUtils.buildViewIntent("minebex://webview");
    }

    @Deprecated
    public static void openC2cShopHome(Activity activity, String uid) {
        String uri = String.format("minebex://bb/c2c/shop_home?uid=%s", uid);
        HBRouter.open(activity,uri);
    }

    public static void openC2cItemDetail(Activity activity, String moment_id) {
        Intent intent = UriUtils.buildViewIntent("minebex://c2c_item_detail");
        intent.putExtra("momentId", moment_id);
        startActivitySlideIn(activity, intent);
    }

    public static boolean requireLogin(Activity context) {
        // Returns true after showing a toast and opening login when no account is signed in, so
        // callers should stop their action; false means they may go on.
        if (!AccountManager.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            IntentHelper.startActivitySlideIn(context, getLoginIntent(context));
            return true;
        }
        return false;
    }

    public static Intent getLaunchIntent(Context context) {
        // Can be null when the package manager finds no launch activity for this package.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    // 通用退出样式
    public static void finishSlideOutRight(Activity activity) {
        activity.finish();
        // The transition must be overridden right after finish for Android to apply it to this
        // exit.
        activity.overridePendingTransition(R.anim.hold, R.anim.right_out);
    }

    public static void finishSlideOutLeft(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.left_out);
    }

    public static void finishHoldRight(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.hold, R.anim.right_out);
    }

    public static void startActivityZoomIn(Activity activity, Intent intent) {
        // A request code of -1 makes startActivityForResult act like a plain start, with no result
        // delivered.
        startActivityZoomInForResult(activity, intent, -1);
    }

    public static void startActivityZoomInForResult(Activity activity, Intent intent, int requestCode) {
        // The animation is applied even when the launch threw, because the safe start swallows the
        // exception.
        safeStartActivityForResult(activity, intent, requestCode);
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.hold);
    }

    public static void finishZoomExit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.hold, R.anim.zoom_exit);
    }

    // 通用跳转样式(slide in)
    public static void startActivitySlideIn(Activity activity, Intent intent) {
        startActivitySlideInForResult(activity, intent, -1);
    }

    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        safeStartFragmentForResult(fragment, intent, -1);
        // A fragment that is not attached to an activity gets no transition, but the start itself
        // is still attempted.
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }
    }

    public static void startActivitySlideInForResult(Activity activity, Intent intent, int requestCode) {
        safeStartActivityForResult(activity, intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    public static void startFragmentActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        safeStartFragmentForResult(fragment, intent, requestCode);
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }
    }

    // 通用跳转样式(系统自带)
    public static void startActivityDefault(Activity activity, Intent intent) {
        // Keeps the system's default transition because no override follows.
        safeStartActivityForResult(activity, intent, -1);
    }

    public static void startFragmentActivityDefault(Fragment fragment, Intent intent) {
        safeStartFragmentForResult(fragment, intent, -1);
    }

    /**
     * Any exception from the launch, such as no matching activity, is printed and ignored, so
     * callers cannot tell whether the screen opened.
     */
    public static void safeStartActivity(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeStartActivityForResult(Activity ctx, Intent intent, int requestCode) {
        try {
            ctx.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same print-and-ignore handling for launches from a fragment, so results return to that
     * fragment's onActivityResult.
     */
    public static void safeStartFragmentForResult(Fragment context, Intent intent, int requestCode) {
        try {
            context.startActivityForResult(intent, requestCode);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
