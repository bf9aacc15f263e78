/*
 * Lists the app's running activities by reading the framework's ActivityThread record map through
 * reflection and wrapping each record's activity field in a weak reference. The map and the field
 * are looked up once and cached in static fields; every call then walks the live map and builds a
 * fresh list. Any reflection failure makes getActivityRefs return null, which callers must check.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通过反射ActivityThread.mActivities 获取WeakReference<Activity>
 */
public class ActivityTracker {

    /**
     * Holds the framework map itself, not a copy, so each walk sees the activities present at that
     * moment.
     */
    private static Map activityMap;
    /**
     * Resolved from the first record's class and reused for all records, so every record is read
     * through that one field.
     */
    private static Field activityField;


    /**
     * 通过反射ActivityThread. mActivities
     * 获取WeakReference<Activity>
     */
    public static List<WeakReference<Activity>> getActivityRefs(){
        List<WeakReference<Activity>> activityRefs;
        if (activityMap == null){
            initActivityMap();
        }
        if (activityMap == null) return null; // 获取失败返回null

        activityRefs = new ArrayList<>();
        for (Object activityRecord:activityMap.values()) {

            if (activityField == null){
                initActivityField(activityRecord);
            }

            // Also reached when the field lookup threw, since initActivityField only logs; a later
            // call will retry the lookup.
            if (activityField == null) return null; // 获取失败返回null

            try {
                Activity activity = (Activity) activityField.get(activityRecord);
                activityRefs.add(new WeakReference<Activity>(activity));
            }catch(Throwable throwable){
                throwable.printStackTrace();
                return null; // 获取失败返回null
            }

        }

        return activityRefs;
    }


    /**
     * 反射activityRecord对象的成员变量activity
     */
    private static void initActivityField(Object activityRecord){
        try {

            Class activityRecordClass = activityRecord.getClass();
            activityField = activityRecordClass.getDeclaredField("activity");
            activityField.setAccessible(true);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


    }


    /**
     * 反射ActivityThread.mActivities
     */
    private static void initActivityMap(){

        try {

            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            Field field = activityThreadClass.getDeclaredField("mActivities");
            field.setAccessible(true);
            activityMap = (Map) field.get(activityThread);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


    }

}
