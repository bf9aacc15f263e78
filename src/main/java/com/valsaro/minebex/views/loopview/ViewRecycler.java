/*
 * The name BaseLoopAdapter uses for ViewDrawableRecycler.
 */
package com.valsaro.minebex.views.loopview;

public class ViewRecycler extends ViewDrawableRecycler {

    public ViewRecycler(boolean recursive) {
        super(recursive);
    }
}
