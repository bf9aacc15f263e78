/*
 * The accessibility delegate that every inflated view gets. Android hands each click of a view to
 * its delegate, so a click on a view with an id is reported, with no code in the screen, as an
 * event_click of the view's page named after the id, carrying what ViewBindHelper bound to it.
 */
package com.valsaro.minebex.automation;

import android.app.Activity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.utils.CommonUtils;

import java.util.Map;

public class AccessibilityDelegateManager {

    private static final View.AccessibilityDelegate DELEGATE = new View.AccessibilityDelegate() {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                trackClick(host);
            }
            super.sendAccessibilityEvent(host, eventType);
        }
    };

    public static View.AccessibilityDelegate getAccessibilityDelegate() {
        return DELEGATE;
    }

    static void trackClick(View view) {
        if (view.getId() == View.NO_ID || Analyser.peekInstance() == null) {
            return;
        }
        String idName;
        try {
            idName = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return;
        }
        Activity activity = CommonUtils.getActivityFromView(view);
        Map<String, Object> params = ViewBindHelper.buildClickParams(view, activity);
        PageTracker.getInstance().sendEventForPage(activity, idName, params);
    }
}
