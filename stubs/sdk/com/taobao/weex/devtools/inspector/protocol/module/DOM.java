/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). The DOM domain: whether the debugger is shown the native view tree or the Weex element tree. */
package com.taobao.weex.devtools.inspector.protocol.module;

public class DOM {
    private static boolean sNativeMode;

    public static void setNativeMode(boolean nativeMode) {
        sNativeMode = nativeMode;
    }

    public static boolean isNativeMode() {
        return sNativeMode;
    }
}
