/*
 * Keeps one process-wide ordered list of activities, held as weak references, where the most
 * recently pushed entry at the end counts as the top. Callers push activities and remove them by
 * instance. The finish helpers walk from the end, so the top activity is finished first, and
 * getActivityFromTop counts from that same end. Every method works on the same static list, and an
 * entry whose activity was collected stays in the list until it is removed.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class ActivityStackManager {

    /**
     * Weak references let listed activities be garbage collected; get() then returns null, which
     * every reader here checks before use.
     */
    private static List<WeakReference<Activity>> activities = new LinkedList<>();

    public static void pushActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 将实例加入堆栈管理，相同实例若在堆栈中存在，则先结束掉
     * @param activity 添加的实例
     */
    public static void pushUniqueActivity(Activity activity) {
        // The add comes first, so the new instance is the topmost of its class, the one that
        // finishDuplicateActivities keeps, and every earlier instance of the class is finished.
        activities.add(new WeakReference<Activity>(activity));

        finishDuplicateActivities(activity);
    }

    public static void removeActivity(Activity activity) {
        if (activity == null)
            return;

        // Cleared references are skipped but not pruned, and deleting through the iterator avoids
        // a ConcurrentModificationException during the walk.
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            WeakReference<Activity> ref = it.next();
            Activity temp = ref.get();

            if (temp != null) {
                if (activity.equals(temp)) {
                    it.remove();
                }
            }
        }
    }

    public static void finishAllAndExit() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            WeakReference<Activity> ref = activities.get(i);
            if (ref.get() != null)
                ref.get().finish();
        }
        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void finishTopActivities(int count, boolean hasAnim) {
        int size = activities.size();
        // A count equal to or above the size finishes nothing, so the bottom activity always
        // stays. For example, size 5 and count 2 finish indices 4 and 3. Entries are not removed
        // from the list here.
        if (count >= size) {
            return;
        }
        for (int i = size - 1; i >= size - count; i--) {
            WeakReference<Activity> ref = activities.get(i);
            if (ref.get() != null) {
                if (hasAnim) {
                    ref.get().overridePendingTransition(0, 0);
                }
                ref.get().finish();
            }
        }
    }

    public static Activity getActivityFromTop(int index) {
        int size = activities.size();
        // The index counts from 1 at the top: with size 3, index 1 reads position 2. Index 0, or
        // an index above the size, returns null.
        int i = size - index;
        if (i >= 0 && i < size) {
            return activities.get(i).get();
        }
        return null;
    }


    public static List<WeakReference<Activity>> getActivities() {
        // Returns the shared list itself, so any change a caller makes is seen by every method
        // here.
        return activities;
    }

    /**
     * 结束相同的Activity实例
     * @param target 相同的实例
     */
    public static void finishDuplicateActivities(Activity target){
        if (target == null) {
            return;
        }
        for (int i = activities.size() - 1, size = 0; i >= 0; i--) {
            WeakReference<Activity> ref = activities.get(i);
            // Matches by runtime class, not by instance. Counting from the top, the first match is
            // kept, and the second and later matches are finished with transitions set to 0,0.
            if (ref.get() != null && target.getClass().equals(ref.get().getClass())) {
                if (++size >= 2) {
                    ref.get().overridePendingTransition(0, 0);
                    ref.get().finish();
                }
            }
        }
    }
}
