/*
 * Lets list screens add a shared footer whose view comes from a listener. Listeners are registered
 * statically under package-name strings. Each instance picks one in its constructor by matching
 * the package of its fragment's class, or else of its Activity context's class, against the
 * registered keys. Registrations made after construction are not seen, though setListener can
 * replace the choice.
 */
package com.valsaro.minebex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一列表底footer
 */
public class CompletedFooter {
    //存储app包名对应的监听器
    private static Map<String,CompletedFooterListener> listenersByPackage = new HashMap<>();

    private Context context;
    private Fragment fragment;
    /**
     * Null when no registered package matched and setListener has not been called; hasFooter then
     * gives false and createView gives null.
     */
    private CompletedFooterListener listener;

    public interface CompletedFooterListener {
        boolean hasFooterContent();
        View createFooterView(Context context, ViewGroup parent);
    }


    public CompletedFooter(Context context) {
        this.context = context;
        listener = resolveListener();
    }

    public CompletedFooter(Fragment fragment) {
        this.fragment = fragment;
        listener = resolveListener();
    }


    public boolean hasFooter() {
        return listener != null && listener.hasFooterContent();
    }


    public View createView(Context context, ViewGroup parent) {
        if(listener == null) {
            return null;
        }

        return listener.createFooterView(context, parent);
    }

    public void setListener(CompletedFooterListener listener) {
        this.listener = listener;
    }


    /**
     * 注册监听器
     * @param appContextPackage 监听器关联的app包名
     * @param listener  监听器
     */
    public static void registerListener(String appContextPackage, CompletedFooterListener listener) {
        if(TextUtils.isEmpty(appContextPackage)) return;

        // The first registration for a key wins and later calls with the same key are ignored. A
        // null listener can be stored.
        if(listenersByPackage != null && !listenersByPackage.containsKey(appContextPackage)) {
            listenersByPackage.put(appContextPackage, listener);
        }
    }


    //解析监听器
    private CompletedFooterListener resolveListener() {
        // Only the constructors call this, and the field is still null then, so the result always
        // comes from the package lookup.
        CompletedFooterListener result = listener;

        if(result == null) {
            result = findListenerByPackage();
        }

        return result;
    }


    private CompletedFooterListener findListenerByPackage() {
        String activityClassName;

        if(fragment != null) {
            activityClassName = fragment.getClass().getPackage().getName();

        }else if(context instanceof Activity) {
            activityClassName = context.getClass().getPackage().getName();
        }else {
            return null;
        }

        if(TextUtils.isEmpty(activityClassName)) {
            Log.d(TAG, "activity class name get failed!");
            return null;
        }


        // Matching is by substring: a class in com.valsaro.minebex.home matches the key
        // com.valsaro.minebex. HashMap order is not fixed, so when several keys match, which listener
        // is returned is not fixed either.
        for(String packge : listenersByPackage.keySet()) {
            if(activityClassName.contains(packge)) {
                return listenersByPackage.get(packge);
            }
        }

        return null;
    }



    public static final String TAG = "CompletedFooter";
}
