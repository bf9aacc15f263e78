/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The components registered by tag. */
package com.taobao.weex.ui;

import java.util.HashMap;
import java.util.Map;

public class WXComponentRegistry {
    private static final Map<String, SimpleComponentHolder> sComponents = new HashMap<>();

    public static synchronized void registerComponent(String type, SimpleComponentHolder holder) {
        sComponents.put(type, holder);
    }

    public static synchronized SimpleComponentHolder getComponent(String type) {
        return sComponents.get(type);
    }
}
