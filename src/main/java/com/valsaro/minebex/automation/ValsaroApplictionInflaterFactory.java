/*
 * Creates views for a LayoutInflater and gives every created view the shared accessibility
 * delegate from AccessibilityDelegateManager. Names without a dot, such as framework short names,
 * go through LayoutInflater's protected onCreateView by reflection so the inflater resolves the
 * short name itself; qualified names go through createView. Any listed failure is reported to
 * DelegatingXLogReporter under "autodata_tag", printed, and null is returned, which lets the
 * inflater fall back to its own creation.
 */
package com.valsaro.minebex.automation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.valsaro.minebex.analyse.DelegatingXLogReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ValsaroApplictionInflaterFactory implements LayoutInflater.Factory2 {
    private LayoutInflater mInflater;

    /**
     * The inflater serves both as the reflection target and for createView, so it must be the one
     * this factory is installed on.
     */
    public ValsaroApplictionInflaterFactory(LayoutInflater inflater){
        this.mInflater = inflater;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        if(-1 == name.indexOf('.')){
            try{
                // LayoutInflater.onCreateView(View, String, AttributeSet) 为 protected，通过反射调用
                Class cls = mInflater.getClass().getSuperclass();
                // Climbs at most two levels: a concrete inflater deeper below LayoutInflater makes
                // getDeclaredMethod throw NoSuchMethodException, which is reported and yields
                // null.
                if(!cls.getName().equals("android.view.LayoutInflater")){
                    cls = cls.getSuperclass();
                }
                Method method = cls.getDeclaredMethod("onCreateView",View.class,String.class,AttributeSet.class);
                if(method != null){
                    // Needed because the method is protected; invoke still dispatches to any
                    // override in the inflater's own class.
                    method.setAccessible(true);
                    view = (View)method.invoke(mInflater,parent,name,attrs);
                }
            }catch (NoSuchMethodException e) {
                DelegatingXLogReporter.getInstance().report("autodata_tag", "onCreateView method ; e:" + e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                DelegatingXLogReporter.getInstance().report("autodata_tag", "onCreateView method ; e1:" + e.toString());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                DelegatingXLogReporter.getInstance().report("autodata_tag", "onCreateView method ; e2:" + e.toString());
                e.printStackTrace();
            }
        } else {
            try {
                // A null prefix makes createView load the name exactly as written.
                view = mInflater.createView(name, null, attrs);
            } catch (ClassNotFoundException e) {
                DelegatingXLogReporter.getInstance().report("autodata_tag", "onCreateView method ; e:" + e.toString());
                e.printStackTrace();
            } catch (InflateException e) {
                DelegatingXLogReporter.getInstance().report("autodata_tag", "onCreateView method ; e1:" + e.toString());
                e.printStackTrace();
            }
        }
        // Only views actually created get the delegate; a null result passes through unchanged.
        if (view != null) {
            view.setAccessibilityDelegate(AccessibilityDelegateManager.getAccessibilityDelegate());
        }
        return view;
    }

    /**
     * The older Factory entry point has no parent, so it delegates with null.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null,name,context,attrs);
    }
}
