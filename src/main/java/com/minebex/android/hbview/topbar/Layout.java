/*
 * The zone of an HBTopbar child: left, middle (the title area), right, or the background that
 * spans the whole bar. The int value is what HBTopbar.LayoutParams.gravity and the layout_gravity
 * attribute hold; any other value maps to UNKNOWN.
 */
package com.minebex.android.hbview.topbar;

public enum Layout {
    LEFT(0), MIDDLE(1), RIGHT(2), BACKGROUND(3), UNKNOWN(-1);

    private final int value;

    Layout(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static Layout valueOf(int value) {
        for (Layout layout : values()) {
            if (layout.value == value) {
                return layout;
            }
        }
        return UNKNOWN;
    }
}
