/*
 * Sends an event_click analytics event whose arguments merge the current page's info with pairs
 * supplied by the caller.
 */
package com.calnerex.beidai.helper;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;

import java.util.HashMap;

public class ClickTracker {

    public static void trackClick(Object... params) {
        HashMap<String, Object> args = new HashMap<>();
        PageInfo pageInfo = PageSessionTracker.getInstance().getCurrentPage();
        if (pageInfo != null) {
            args.putAll(pageInfo.toMap());
        }
        // Arguments alternate key and value, and keys go through toString. Caller pairs override
        // page-info entries with the same key, and an odd trailing key is dropped: ("a", 1, "b")
        // records only a=1.
        for (int i = 0; i < params.length; i += 2) {
            if (i + 1 < params.length) {
                args.put(params[i].toString(), params[i + 1]);
            }
        }
        Analyser.peekInstance().trackEvent("event_click", args);
    }

}
