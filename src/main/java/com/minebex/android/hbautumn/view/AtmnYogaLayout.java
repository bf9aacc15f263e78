/*
 * Yoga container in the load-reporting tree: it counts setOnLoaded calls from its children and
 * waits for its own background image if one is tagged. Once both are done it reports upward, to an
 * IAutumnBaseViewGroup parent if it has one, or otherwise to the AtmnLoadCompleteListener, which
 * makes it usable as the root of the tree. bindData resets the child count and checks at once, so
 * a layout with no children and no background image reports immediately.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.minebex.android.hbautumn.R;
import com.facebook.yoga.android.YogaLayout;
import com.google.gson.JsonObject;

public class AtmnYogaLayout extends YogaLayout implements IAutumnBaseViewGroup {
    private int loadedCount = 0;
    private boolean backgroundLoaded = false;
    private AtmnLoadCompleteListener loadCompleteListener;

    public AtmnYogaLayout(Context context) {
        super(context);
    }

    public AtmnYogaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtmnYogaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyLoadComplete() {
        // With no autumn_background_image tag the background counts as ready; otherwise a
        // BitmapDrawable must have reached setBackground.
        boolean backgroundReady = TextUtils.isEmpty((CharSequence) getTag(R.id.autumn_background_image)) || backgroundLoaded;
        if (backgroundReady && loadedCount >= getChildCount()) {
            // A group parent takes precedence; the listener is only used when the parent is not a
            // group, and nothing happens if neither exists.
            if (getParent() instanceof IAutumnBaseViewGroup) {
                ((IAutumnBaseViewGroup) getParent()).setOnLoaded(this);
            } else if (loadCompleteListener != null) {
                loadCompleteListener.onLoadComplete(this);
            }
        }
    }

    @Override
    public void bindData(JsonObject data) {
        loadedCount = 0;
        notifyLoadComplete();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if (background instanceof BitmapDrawable) {
            backgroundLoaded = true;
            notifyLoadComplete();
        }
    }

    @Override
    public void setOnLoaded(View child) {
        loadedCount++;
        notifyLoadComplete();
    }

    /**
     * Set this on the top layout before binding, or its completion has nowhere to go.
     */
    public void setLoadCompleteListener(AtmnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }
}
