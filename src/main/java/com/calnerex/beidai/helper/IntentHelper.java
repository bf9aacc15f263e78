/*
 * Wraps activity starts and finishes with fixed transition animations and swallows start failures.
 * Most start helpers go through startActivityForResultSafe or startFragmentForResultSafe, which
 * catch any exception, and then call overridePendingTransition on the calling activity; request
 * code -1 is used where no result is wanted. startWithSlideIn and back work as a pair over a
 * static stack of class names: each slide-in start pushes the caller, and back pops it and
 * relaunches that class. openApp starts another installed app's launcher activity and reports the
 * outcome as an int.
 */
package com.calnerex.beidai.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import com.calnerex.beidai.megvii.R;
import com.valsaro.minebex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {

    public final static String TAG = "BBIntentHelper";

    /**
     * Static and shared by every activity for the life of the process. Only startWithSlideIn
     * pushes and only back pops, so starts made through the other helpers leave no entry for back.
     */
    private static List<String> activityStack = new ArrayList<>();

    /**
     * 开启activity，可回退，左滑进入的转场动画
     */
    public static void startWithSlideIn(Activity from, Intent intent) {
        try {
            // The push happens before startActivity, so the entry remains even if the start
            // throws.
            activityStack.add(from.getClass().getName());
            from.startActivity(intent);
            from.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回退到记录的上一个页面，带转场动画
     */
    public static void back(Activity activity) {
        if (!activityStack.isEmpty()) {
            // The last name pushed comes off first: after A slides to B and B slides to C, back
            // from C reopens B, and back again reopens A.
            String className = activityStack.remove(activityStack.size() - 1);
            try {
                Class<?> cls = Class.forName(className);
                Intent intent = new Intent(activity, cls);
                // CLEAR_TOP closes the activities above an existing instance of that class in the
                // task, instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.hold, R.anim.right_out);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If the recorded name no longer loads as a class, the helper falls back to
                // finishing the current page.
                finishActivity(activity);
            }
        } else {
            // 当栈为空时直接关闭
            finishActivity(activity);
        }
    }

    /**
     * 关闭activity时的转场动画
     */
    public static void finishActivity(Activity from) {
        // overridePendingTransition is called right after finish so that the hold/right_out pair
        // replaces the default exit animation.
        from.finish();
        from.overridePendingTransition(R.anim.hold, R.anim.right_out);
    }

    /**
     * 关闭页面，使用左滑出的转场动画
     */
    public static void finishSlideOut(Activity from) {
        from.finish();
        from.overridePendingTransition(R.anim.push_left_in, R.anim.left_out);
    }

    /**
     * 关闭activity时的转场动画
     */
    public static void finishActivityAlt(Activity from) {
        from.finish();
        from.overridePendingTransition(R.anim.hold, R.anim.right_out);
    }

    /** 开启activity */
    public static void startActivitySafely(Context fromContext, Intent intent) {
        try {
            fromContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启activity for result
     */
    public static void startActivityForResultSafe(Activity from, Intent intent, int requestCode) {
        try {
            from.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启activity for result
     */
    public static void startFragmentForResultSafe(Fragment fragment, Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始activity，放大进入的转场动画
     * 不可回退
     */
    public static void startZoomIn(Activity from, Intent intent) {
        // Request code -1 makes startActivityForResult behave like a plain start, so no result is
        // delivered.
        startActivityForResultSafe(from, intent, -1);
        from.overridePendingTransition(R.anim.zoom_in, R.anim.hold);

    }

    /**
     * 开始activity for result，放大进入的转场动画
     * 不可回退
     */
    public static void startZoomInForResult(Activity from, Intent intent, int requestCode) {
        startActivityForResultSafe(from, intent, requestCode);
        from.overridePendingTransition(R.anim.zoom_in, R.anim.hold);
    }

    /**
     * 关闭activity时的转场动画
     */
    public static void finishZoomOut(Activity from) {
        from.finish();
        from.overridePendingTransition(R.anim.hold, R.anim.zoom_exit);
    }

    /**
     * 开启activity，左滑进入的转场动画
     */
    public static void startForwardSlide(Activity from, Intent intent) {
        startActivityForResultSafe(from, intent, -1);
        from.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    /**
     * 从fragment开启activity
     */
    public static void startFromFragment(Fragment context, Intent intent) {
        // The animation is skipped when the fragment is not attached, because there is no activity
        // to apply it to.
        startFragmentForResultSafe(context, intent, -1);
        if (context.getActivity() != null) {
            context.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }
    }

    /**
     * 开启activity for result，左滑进入的转场动画
     */
    public static void startSlideForResult(Activity from, Intent intent, int requestCode) {
        startActivityForResultSafe(from, intent, requestCode);
        from.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    /**
     * 通过fragment开启activity for result，左滑进入的转场动画
     */
    public static void startFragmentForResult(Fragment context, Intent intent, int requestCode) {
        startFragmentForResultSafe(context, intent, requestCode);
        // The fragment must be attached to an activity when this is called.
        context.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }

    /**
     * 开始activity（无动画）
     */
    public static void startForResultDefault(Activity from, Intent intent) {
        startActivityForResultSafe(from, intent, -1);
    }

    /**
     * 通过fragment开启activity
     */
    public static void startFragment(Fragment context, Intent intent) {
        startFragmentForResultSafe(context, intent, -1);
    }

    /** 启动一个外部app，参数为包名 */
    public static int openApp(Context context, String pkgName) {
        // Returns 1 when the package is not installed, 2 when no launcher activity can be used,
        // and 3 once a launch has been attempted. A 3 does not mean the start succeeded, because
        // startActivitySafely swallows failures.
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
        if (packageinfo == null) {
            ToastUtils.showShort("打开app失败");
            return 2;
        }

        // Looks up the package's launcher entry; when an app declares several, only the first
        // match is used.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(
            resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(resolveinfo.activityInfo.packageName, className);
            intent.setComponent(cn);
            IntentHelper.startActivitySafely(context, intent);
        } else {
            ToastUtils.showShort("打开app失败");
            return 2;
        }
        return 3;
    }
}
