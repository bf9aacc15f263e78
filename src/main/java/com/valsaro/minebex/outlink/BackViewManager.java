/*
 * Shows a floating BackView on top of an activity's decor view, tracked by a singleton that holds
 * state flags, a target URL and a title. Callers set flags, and the URL or title through
 * BackViewBuilder, then call onActivityResume for each resumed activity. That call adds, keeps or
 * removes the view according to the flags. The view is found again by its tag, and the manager
 * acts as its listener: back opens the URL, close marks the view closed and removes it, and each
 * sends an analytics event.
 */
package com.valsaro.minebex.outlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class BackViewManager implements BackView.OnBackViewListener {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager.
     */
    private static volatile BackViewManager instance;
    private static final String VIEW_TAG = "com.valsaro.minebex.promotion.BackView";
    // state flags: 1 show requested, 2 closed, 4 blocked, 8 view added
    private BackViewState state;
    private String url;
    private String title;

    private BackViewManager() {
        state = new BackViewState();
    }

    public static BackViewManager getInstance() {
        if (instance == null) {
            synchronized (BackViewManager.class) {
                if (instance == null) {
                    instance = new BackViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance starts with fresh state, URL and title; views
     * already added are not removed here.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public void addState(int state) {
        this.state.addState(state);
    }

    public void clearState() {
        this.state.clear();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void onActivityResume(Activity activity) {
        if (activity == null) {
            return;
        }

        // Blocked (4) wins over everything, and closed (2) wins over show requested (1). With
        // flags 1 and 2 the view is removed; with only 1 it is added and 8 is recorded.
        if (!state.hasState(4)) {
            if (state.hasState(2)) {
                removeBackView(activity);
            } else if (state.hasState(1)) {
                addBackView(activity);
                addState(8);
            }
        }
    }

    public void hideView(Activity activity) {
        if (activity == null) {
            return;
        }

        // Acts only once a view has been added (8), and unlike showView it does not check the
        // closed flag.
        if (state.hasState(8)) {
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            if (decorView != null) {


                BackView backView = (BackView) decorView.findViewWithTag(VIEW_TAG);
                if (backView != null) {
                    backView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void showView(Activity activity) {
        if (activity == null) {
            return;
        }
        // Here a closed view is never made visible again.
        if (state.hasState(8) && !state.hasState(2)) {
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            if (decorView != null) {


                BackView backView = (BackView) decorView.findViewWithTag(VIEW_TAG);
                if (backView != null) {
                    backView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setViewVisibility(Activity activity, int visibility) {
        if (activity == null) {
            return;
        }

        if (state.hasState(8)) {
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            if (decorView != null) {
                BackView backView = (BackView) decorView.findViewWithTag(VIEW_TAG);
                if (backView != null) {
                    backView.setVisibility(visibility);
                }
            }
        }
    }

    private void addBackView(Activity activity) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }

        // The tag keeps this path from adding a second BackView: an activity that already has one
        // just makes it visible again, and it keeps its old title.
        BackView backView = (BackView) decorView.findViewWithTag(VIEW_TAG);
        if (backView == null) {
            backView = new BackView(activity);

            backView.setListener(this);
            backView.setBackTitle(title);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = CommonUtils.dpToPx(activity, 100.0F);
            backView.setLayoutParams(params);
            backView.setTag(VIEW_TAG);
            decorView.addView(backView);
        } else {
            backView.setVisibility(View.VISIBLE);
        }
    }

    private void removeBackView(Activity activity) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }

        BackView backView = (BackView) decorView.findViewWithTag(VIEW_TAG);
        if (backView != null) {
            decorView.removeView(backView);
        }
    }

    @Override
    public void onBackClick(Context context) {
        // The URL is opened only from an Activity context; the analytics event with the title is
        // sent either way.
        if (url != null && !"".equals(url) && context instanceof Activity) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        Map params = new HashMap<>();
        params.put("otv_source", title);
        Analyser.getInstance().onEventWithParams("OTV唤起_返回_点击", params);
    }

    @Override
    public void onCloseClick(Context context) {
        // Setting closed and rerunning the resume logic removes the view at once, unless the
        // blocked flag makes onActivityResume do nothing.
        addState(2);
        if (context instanceof Activity) {
            onActivityResume((Activity) context);
        }
        Map params = new HashMap<>();
        params.put("otv_source", title);
        Analyser.getInstance().onEventWithParams("OTV唤起_关闭_点击", params);
    }

    public static class BackViewBuilder {
        private String url;
        private String title;

        public BackViewBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public BackViewBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Writes both fields, so a builder without a title clears an earlier one, and the title
         * reaches only views created afterwards.
         */
        public void apply() {
            BackViewManager.getInstance().url = url;
            BackViewManager.getInstance().title = title;
        }
    }
}
