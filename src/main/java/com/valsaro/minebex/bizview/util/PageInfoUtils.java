/*
 * Adds the current page's tracking fields, taken from PageSessionTracker, into an analytics map
 * before it is sent.
 */
package com.valsaro.minebex.bizview.util;

import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;

import java.util.Map;

/**
 * desc: 埋点相关
 */
public class PageInfoUtils {

    public static final void putPageInfo(Map<String, Object> trackMap) {
        // A null map is ignored rather than created.
        if (trackMap == null) {
            return;
        }
        PageInfo pageInfo = PageSessionTracker.getInstance().getCurrentPage();
        if (pageInfo != null) {
            Map<String, Object> pageInfoMap = pageInfo.toMap();
            // Page fields overwrite any keys with the same name already in the map; with no
            // current page the map is left as it was.
            trackMap.putAll(pageInfoMap);
        }


    }
}
