/*
 * A cell that carries no business data, only a background color that is either the fixed default
 * or the color passed to the constructor.
 */
package com.valsaro.minebex.hbhotplugui.cell;

public class BundleDividerLineCell extends ItemCell<Object> {
    public int mColorBg = 0xFFF2F4F6;
    public BundleDividerLineCell() {
        super();
        mColorBg = 0xFFF2F4F6;
    }

    public BundleDividerLineCell(int bgColor) {
        super();
        mColorBg = bgColor;
    }
}
