/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). */
package com.taobao.weex.layout;

public class MeasureMode {
    public static final int UNSPECIFIED = 0;
    public static final int EXACTLY = 1;
}
