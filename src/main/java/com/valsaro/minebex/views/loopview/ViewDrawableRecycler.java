/*
 * Lets go of the images a view holds once it is no longer shown: an ImageView's drawable and any
 * view's background are cleared, and, when recursive, the same is done for every child of a
 * ViewGroup. The bitmaps themselves belong to the image loader and are not recycled here.
 */
package com.valsaro.minebex.views.loopview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewDrawableRecycler {

    private final boolean mRecursive;

    public ViewDrawableRecycler(boolean recursive) {
        mRecursive = recursive;
    }

    public void recycle(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
        if (mRecursive && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
