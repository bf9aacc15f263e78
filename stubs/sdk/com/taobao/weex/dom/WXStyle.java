/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The styles JS gave a component, and their conversion to pixels. */
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

public class WXStyle extends HashMap<String, Object> {
    public static final int DEFAULT_FONT_SIZE = 32;

    /** The font size in real pixels: a size given for a page viewPortWidth wide, scaled to the screen. */
    public static int getFontSize(Map<String, Object> style, int viewPortWidth) {
        float size = WXUtils.getFloat(style == null ? null : style.get("fontSize"), (float) DEFAULT_FONT_SIZE);
        if (size <= 0) {
            size = DEFAULT_FONT_SIZE;
        }
        return (int) WXViewUtils.getRealPxByWidth(size, viewPortWidth);
    }

    /** The line height in real pixels, or -1 when the style gives none. */
    public static int getLineHeight(Map<String, Object> style, int viewPortWidth) {
        float height = WXUtils.getFloat(style == null ? null : style.get("lineHeight"), -1f);
        return height <= 0 ? -1 : (int) WXViewUtils.getRealPxByWidth(height, viewPortWidth);
    }
}
