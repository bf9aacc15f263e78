/*
 * Sends an "event_click" analytics event whose properties start from the current page's map and
 * are then extended by the caller's key-value pairs.
 */
package com.valsaro.beifanli.base.utils;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;

import java.util.HashMap;

/**
 * 点击事件追踪器
 */
public class ClickEventTracker {

    /**
     * 打点点击事件接口
     * @param args 打点字段的key-value对，数量必须是 2xN(N为整数且>=0) 个
     */
    public static void trackClickEvent(Object... args) {
        HashMap<String, Object> map = new HashMap<>();
        PageInfo pageInfo = PageSessionTracker.getInstance().getCurrentPage();
        if (pageInfo != null) {
            map.putAll(pageInfo.toMap());
        }

        // Caller pairs overwrite page keys of the same name, and an odd trailing key is dropped,
        // so ("a",1,"b") sends only a=1.
        for (int i = 0; i < args.length; i+=2) {
            if (i+1 < args.length) {
                map.put(args[i].toString(), args[i+1]);
            }
        }
        Analyser.peekInstance().trackEvent("event_click", map);
    }
}
