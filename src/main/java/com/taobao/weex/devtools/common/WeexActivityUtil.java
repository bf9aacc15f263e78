/*
 * Decides whether an activity or fragment class is a Weex dev screen by walking its superclass
 * chain. A class matching the fixed dev base name answers true, while reaching the general base
 * class or Object answers false. isActContainsWeexFrg applies the fragment test to every fragment
 * held by a FragmentActivity's support fragment manager.
 */
package com.taobao.weex.devtools.common;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class WeexActivityUtil {
    public static boolean isWeexAct(Class cls) {
        if (cls == null || "java.lang.Object".equals(cls.getName())) {
            return false;
        }
        // The general base class stops the walk with false, so a dev class is found only if it
        // lies below that base in the chain.
        if ("com.valsaro.minebex.activity.BaseActivity".equals(cls.getName())) {
            return false;
        }
        if ("com.valsaro.minebex.weex.AbstractDevActivity".equals(cls.getName())) {
            return true;
        }
        // Example: a direct subclass of the dev activity matches no name, recurses once, and its
        // superclass matches, giving true.
        return isWeexAct(cls.getSuperclass());
    }

    public static boolean isActContainsWeexFrg(Activity activity) {
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                // Returns on the first matching fragment; child fragments held by nested managers
                // are not examined.
                for (Fragment frg : fragments) {
                    if (isWeexFrg(frg.getClass())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWeexFrg(Class cls) {
        if (cls == null || "java.lang.Object".equals(cls.getName())) {
            return false;
        }
        if ("com.valsaro.minebex.fragment.BaseFragment".equals(cls.getName())) {
            return false;
        }
        if ("com.valsaro.minebex.weex.AbstractDevFragment".equals(cls.getName())) {
            return true;
        }
        return isWeexFrg(cls.getSuperclass());
    }
}
