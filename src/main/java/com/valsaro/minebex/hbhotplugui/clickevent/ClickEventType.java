/*
 * Maps the type string of an action JSON to a fixed action kind. The lookup from each constant's
 * desc is built once, when the enum class loads. Any unmatched string, including null, resolves to
 * UNKNOWN rather than null, so callers can switch on the result directly.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import java.util.HashMap;
import java.util.Map;

public enum ClickEventType {
    UNKNOWN          (0, "unknown"),
    CT_OPEN          (1, "open"),
    CT_POST          (2, "post"),
    CT_GET           (3, "get"),
    CT_ALERT         (4, "alert"),
    CT_TOAST         (5, "toast");

    private int code;
    private String desc;

    ClickEventType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    private static Map<String, ClickEventType> mDescClickTypeMap = new HashMap<>();
    static {
        for (ClickEventType clickType : ClickEventType.values()) {
            mDescClickTypeMap.put(clickType.desc, clickType);
        }
    }

    public static ClickEventType getCellTypeByDesc(String desc) {
        ClickEventType clickType = mDescClickTypeMap.get(desc);
        if (clickType == null) {
            clickType = UNKNOWN;
        }

        return clickType;
    }
}
