/*
 * Wraps a content view and a `Toolbar` in a new `FrameLayout` that fills its parent. The content
 * is added first and the toolbar layout is inflated after it, so the toolbar sits on top. The
 * content's top margin comes from the theme: zero when the action bar overlays, otherwise the
 * action bar height. Callers take the result from `getContainer` and `getToolbar`.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.valsaro.minebex.base.R;

public class ToolbarContainer {

    private FrameLayout container;
    private Toolbar toolbar;
    private View content;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The order matters: `attachContent` reads index 0 as the overlay flag and index 1 as the bar
     * height.
     */
    private static int[] THEME_ATTRS = new int[] {
            R.attr.windowActionBarOverlay,
            R.attr.actionBarSize,
    };

    /**
     * The layout is inflated without a parent, so its root layout params are dropped and
     * `attachContent` supplies its own.
     */
    public ToolbarContainer(Context context, int contentLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initContainer();
        attachContent(inflater.inflate(contentLayoutId, null));
        initToolbar();
    }

    public ToolbarContainer(Context context, View content) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initContainer();
        attachContent(content);
        initToolbar();
    }

    private void initContainer() {
        container = new FrameLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // `fitsSystemWindows` lets the container pad itself for system bars, above the margin set
        // in `attachContent`.
        container.setFitsSystemWindows(true);
        container.setLayoutParams(lp);
    }

    private void initToolbar() {
        // Inflating with `container` as root attaches the toolbar layout and returns the
        // container, so `findViewById` searches the whole container.
        View tb = inflater.inflate(R.layout.include_toolbar, container);
        toolbar = (Toolbar) tb.findViewById(R.id.toolbar);
    }

    private void attachContent(View content) {
        this.content = content;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // If the theme lacks `actionBarSize`, the height falls back to
        // `abc_action_bar_default_height_material`.
        TypedArray a = context.getTheme().obtainStyledAttributes(THEME_ATTRS);
        boolean floatToolbar = a.getBoolean(0, false);
        int actionbarHeight = (int) a.getDimension(1, (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
        a.recycle();
        // For example, with no overlay and a 56dp bar, the content starts 56dp down. With overlay,
        // it starts at 0 under the toolbar.
        lp.topMargin = floatToolbar ? 0 : actionbarHeight;
        container.addView(this.content, lp);
    }

    public FrameLayout getContainer() {
        return this.container;
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }
}
