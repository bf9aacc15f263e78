/*
 * Sends a weex downgrade analytics event carrying the current page's info plus any extra
 * parameters.
 */
package com.valsaro.minebex.util;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;

import java.util.HashMap;

/**
 * @desc: weex 降级埋点
 */
public class WeexDowngradeTracker {
    public static void reportDowngrade(Object... extraParams) {
        HashMap<String, Object> params = new HashMap<>();
        PageInfo info = PageSessionTracker.getInstance().getCurrentPage();
        if (info != null) {
            params.putAll(info.toMap());
        }
        // extraParams alternate key and value, and a trailing unpaired key is dropped: ("code", 3,
        // "x") adds only code=3; extras replace page entries that have the same key.
        for (int i = 0; i < extraParams.length; i += 2) {
            if ((i + 1) < extraParams.length) {
                params.put(extraParams[i].toString(), extraParams[i + 1]);
            }
        }
        Analyser.peekInstance().onEventWithParams("weex_downgrade_error", params);
    }
}
