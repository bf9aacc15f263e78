/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Timings of one render. */
package com.taobao.weex.common;

import java.util.HashMap;
import java.util.Map;

public class WXPerformance {
    public long networkTime;
    public long renderStart;
    public long renderTime;

    public Map<String, Double> getMeasureMap() {
        Map<String, Double> map = new HashMap<>();
        map.put("networkTime", (double) networkTime);
        map.put("renderTime", (double) renderTime);
        return map;
    }
}
