/*
 * Switches swipe-back on a BaseSwipeBackActivity off or on according to the request's enable flag,
 * where enable set means swiping is disabled.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.activity.BaseSwipeBackActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(
        desc = "禁用侧滑功能",
        log = "2019年12月20日",
        maintainer = "tao.sun"
)
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "enable",
                        type = "Boolean",
                        desc = "禁用条件：（enable：true）（enable: 1）前一个判断是业务老逻辑，后一个判断是和iOS保持统一",
                        necessary = true
                )
        }
)
@HyResultDefine(
        resp = {}
)

public class HybridActionPanbackGesture implements HybridAction {

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        // Either a JSON true or the number 1 counts. optBoolean is true for true or "true", and
        // optInt is 1 for 1 or "1". Anything else, including an absent key, gives false and leaves
        // swipe-back on.
        boolean enable = object.optBoolean("enable") || object.optInt("enable", 0) == 1;
        if (context instanceof BaseSwipeBackActivity) {
            BaseSwipeBackActivity baseSwipeBackActivity = (BaseSwipeBackActivity) context;
            // The flag is inverted here: enable true passes false. Contexts that are not a
            // BaseSwipeBackActivity are left unchanged.
            baseSwipeBackActivity.setSwipeBackEnable(!enable);
        }
    }
}
