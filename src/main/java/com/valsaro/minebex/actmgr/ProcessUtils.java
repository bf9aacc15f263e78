/*
 * Answers process and memory questions. isMainProcess resolves the current process name once by
 * finding this pid among running app processes and compares it with the package name, which
 * ActivityStackManager uses to track only the main process. isLowMemoryDevice computes a cached
 * verdict from memory class, screen area and a stored OOM counter, and isHeapNearLimit uses that
 * verdict to choose how little free heap counts as near the limit.
 */
package com.valsaro.minebex.actmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.util.List;

public final class ProcessUtils {

    private static String processName;

    /**
     * The verdict is computed once per process; later changes to the stored OOM counter are not
     * seen until restart.
     */
    private static boolean memoryChecked;
    private static boolean lowMemory;

    private static final int LOW_MEMORY_THRESHOLD_SDK21 = 160;
    private static final int MIN_MEMORY_CLASS = 80;
    private static final int MIN_MEMORY_INDEX = 60;
    private static final int MIN_HEAP_RATIO = 5;
    private static final int MAX_HEAP_RATIO = 7;

    private ProcessUtils() {
    }

    public static boolean isLowMemoryDevice() {
        return computeLowMemory(AppGlobals.getApplication());
    }

    /**
     * Low when memory class is below 80 MB, when memory class per million pixels is below 60, when
     * on API 21 or later the class is below 160 MB, or when the stored OOM count exceeds 1.
     * Example: class 192 on 1080x1920 gives 192000000 / 2073600 = 92, so neither class rule nor
     * the index flags it.
     */
    private static boolean computeLowMemory(Context context) {
        if (!memoryChecked) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            int index = 1000000 * memoryClass / (DeviceInfo.getScreenWidth(AppGlobals.getApplication()) * DeviceInfo.getScreenHeight(AppGlobals.getApplication()));
            if (memoryClass < MIN_MEMORY_CLASS || index < MIN_MEMORY_INDEX) {
                lowMemory = true;
            } else {
                lowMemory = false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && memoryClass < LOW_MEMORY_THRESHOLD_SDK21) {
                lowMemory = true;
            }

            // OOM 次数超过1次时判断为低端机
            if (!lowMemory &&
                    PreferenceUtils.getIntOrDefault(context, "bd_oom_times", 0) > 1) {
                lowMemory = true;
            }
            memoryChecked = true;
        }
        return lowMemory;
    }

    /**
     * Available heap is max minus allocated plus the free part of allocated; true when integer max
     * / available reaches 7, or 5 on low-memory devices. Example: max 256 MB with 32 MB available
     * gives 8, true; with 40 MB available gives 6, false.
     */
    public static boolean isHeapNearLimit() {
        long maxVmHeapSize = Runtime.getRuntime().maxMemory();
        long availableHeap = maxVmHeapSize - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();

        int thresholdHeapRatio = MAX_HEAP_RATIO;

        if (ProcessUtils.isLowMemoryDevice()) {
            thresholdHeapRatio = MIN_HEAP_RATIO;
        }

        // 可用堆内存占比低于阈值时返回 true, 低端机的阈值更低
        if (maxVmHeapSize/availableHeap >= thresholdHeapRatio) {
            return true;
        }

        return false;
    }
    /**
     * Get the name of the application process.
     *
     * @return Process name of the application, if found, otherwise null.
     */
    private static String getProcessName(Context context) {
        // A failed lookup leaves processName null, which TextUtils.isEmpty treats as empty, so the
        // lookup is retried on the next call.
        if (TextUtils.isEmpty(processName)) {
            processName = loadProcessName(context);
        }
        return processName;
    }

    private static String loadProcessName(Context context) {
        if (context == null) {
            return null;
        }
        if (processName != null) return processName;

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null) return null;

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo == null) continue;
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * An app's default process is named after its package, so a case-insensitive match with the
     * package name identifies the main process.
     */
    public static boolean isMainProcess(Context context) {
        return isCurrentProcess(context, context.getPackageName());
    }

    private static boolean isCurrentProcess(Context context, String targetProcess) {
        if (targetProcess != null && targetProcess.equalsIgnoreCase(getProcessName(context))) {
            return true;
        }
        return false;
    }

}
