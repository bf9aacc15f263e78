/*
 * The spacing around and inside one label, in pixels: margin outside its box, padding between
 * box and text.
 */
package com.valsaro.android.labels.model;

import android.graphics.Rect;

public class LabelSize {
    public final Rect margin;
    public final Rect padding;

    public LabelSize(Rect margin, Rect padding) {
        this.margin = new Rect(margin);
        this.padding = new Rect(padding);
    }
}
