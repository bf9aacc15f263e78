/*
 * A layer of the debug overlay: a view spread over the whole overlay, added and removed by its
 * switch. uiUpdate lets a layer paint onto the overlay's offscreen canvas before each frame.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsLayer extends View {

    public AbsLayer(Context context) {
        super(context);
    }

    /**
     * The given params stretched over the whole parent.
     */
    public ViewGroup.LayoutParams getLayoutParams(ViewGroup.LayoutParams defaults) {
        defaults.width = ViewGroup.LayoutParams.MATCH_PARENT;
        defaults.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return defaults;
    }

    public void uiUpdate(Canvas canvas, View rootView) {
    }
}
