/*
 * Builds a highlight guide in steps. The setters store options and callbacks. addHighLight reads
 * each anchor view's position in the window and inflates an explanation view for it. show puts all
 * of those views into one full-screen dimmed FrameLayout on the decor view, and remove takes that
 * layer off again. The layer field is non-null exactly while the guide is attached. addHighLight
 * reads the anchor's position and size, so it belongs in onLayouted or later; before layout those
 * numbers are not final.
 */
package com.valsaro.beifanli.base.utils.highlight;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valsaro.beifanli.base.utils.highlight.interfaces.GuideExplainLayout;
import com.valsaro.beifanli.base.utils.highlight.interfaces.HighLightInterface;
import com.valsaro.beifanli.base.utils.highlight.shape.HighLightShapeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮引导: a dimmed layer over the activity with, for each highlighted view, an explanation
 * layout placed just below it. onLayouted is called once the activity is laid out; a click on the
 * layer (when enableNext is on) removes the guide, as remove() does.
 */
public class HighLightBuilder {

    /** The guide state home's tabs read (see the top-level HighlightState). */
    public static final class HighlightState {
        private HighlightState() {
        }

        /**
         * Forwards to the Kotlin object of the same name, so Java callers of this nested class
         * change the same single flag that home's tabs read.
         */
        public static void setHighLightDone(boolean done) {
            com.valsaro.beifanli.base.utils.highlight.HighlightState.setHighLightDone(done);
        }
    }

    /**
     * Black with alpha 0x99, which is 153 of 255, so the layer is about 60% opaque.
     */
    private static final int LAYER_COLOR = 0x99000000;

    private final Activity activity;
    private final List<View> explainViews = new ArrayList<>();
    /**
     * Defaults to true, so unless it is turned off the layer keeps touches from the views beneath.
     */
    private boolean intercept = true;
    private boolean next;
    private GuideExplainLayout guideExplainLayout;
    private HighLightInterface.OnClickCallback clickCallback;
    private HighLightInterface.OnShowCallback showCallback;
    private HighLightInterface.OnRemoveCallback removeCallback;
    private FrameLayout layer;

    public HighLightBuilder(Activity activity) {
        this.activity = activity;
    }

    /** Whether the layer takes the touches meant for the views below it. */
    public HighLightBuilder intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLightBuilder enableNext() {
        this.next = true;
        return this;
    }

    public HighLightBuilder setGuideExplainLayout(GuideExplainLayout layout) {
        this.guideExplainLayout = layout;
        return this;
    }

    public HighLightBuilder setOnLayoutCallback(final HighLightInterface.OnLayoutCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first global layout, so onLayouted runs once
                // rather than on every later layout pass.
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (callback != null) {
                    callback.onLayouted();
                }
            }
        });
        return this;
    }

    public HighLightBuilder setClickCallback(HighLightInterface.OnClickCallback callback) {
        this.clickCallback = callback;
        return this;
    }

    public HighLightBuilder setOnShowCallback(HighLightInterface.OnShowCallback callback) {
        this.showCallback = callback;
        return this;
    }

    public HighLightBuilder setOnRemoveCallback(HighLightInterface.OnRemoveCallback callback) {
        this.removeCallback = callback;
        return this;
    }

    public HighLightBuilder addHighLight(int viewId, int explainLayoutId, HighLightShapeBuilder shape) {
        // An id that is not found in the activity is skipped, and the guide shows without that
        // explanation.
        View anchor = activity.findViewById(viewId);
        if (anchor == null) {
            return this;
        }
        // The view is inflated with no parent; it gets its layout params below and joins the layer
        // only in show.
        View explain = LayoutInflater.from(activity).inflate(explainLayoutId, null, false);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The window coordinates line up with the layer because the layer fills the decor view.
        // For example, an anchor at (40, 300) that is 200x80 gives rect (40, 300, 240, 380), so
        // its explanation's top-left is at (40, 380 + offset).
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = rect.left;
        params.topMargin = rect.bottom + (shape != null ? shape.getOffset() : 0);
        explain.setLayoutParams(params);
        explainViews.add(explain);
        if (guideExplainLayout != null) {
            // Only views added after setGuideExplainLayout are reported, so it has to be set
            // before addHighLight.
            guideExplainLayout.onViewCreated(explain);
        }
        return this;
    }

    public void show() {
        // A second show while a layer is attached does nothing, and a finishing activity gets no
        // layer.
        if (layer != null || activity.isFinishing()) {
            return;
        }
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(LAYER_COLOR);
        layer.setClickable(intercept || next);
        layer.setOnClickListener(v -> {
            if (clickCallback != null) {
                clickCallback.onClick();
            }
            if (next) {
                // remove runs after onClick, so the click callback still sees the layer on screen.
                remove();
            }
        });
        for (View explain : explainViews) {
            layer.addView(explain);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showCallback != null) {
            showCallback.onShow(layer);
        }
    }

    public void remove() {
        if (layer == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) layer.getParent();
        // The parent may be null if the layer was already taken out of its window; the builder's
        // state is reset either way.
        if (parent != null) {
            parent.removeView(layer);
        }
        layer = null;
        // Clearing the list means a reused builder starts empty; the old explanation views stay
        // inside the discarded layer.
        explainViews.clear();
        if (removeCallback != null) {
            removeCallback.onRemove();
        }
    }
}
