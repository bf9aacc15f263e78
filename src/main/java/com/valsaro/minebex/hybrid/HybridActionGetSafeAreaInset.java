/*
 * Answers a hybrid request for the screen's safe-area insets. doAction needs an activity context.
 * It reads the inset rectangle and the notch flag from NotchScreenUtils and replies with the raw
 * pixel insets. It also adds a "cpx" object holding each inset rescaled to a 750-unit-wide layout.
 * If no rectangle is available, every inset is reported as zero; any exception while building the
 * reply turns it into error code 2.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.NotchScreenUtils;

import org.json.JSONObject;

@HyDefine(
        desc = "获取刘海屏幕信息，由于android某些厂商机型无法获取高度，所以以isBangsScreen 值来判断是否是刘海屏",
        log = "2020年02月24日",
        maintainer = "dev.alpha"
)
@HyParamDefine(
        param = {}
)
@HyResultDefine(
        resp = {
                @ParamsDefine(name = "left", type = "Int", necessary = true, desc = "屏幕安全区域距离左边框的距离"),
                @ParamsDefine(name = "top", type = "Int",necessary = true, desc = "屏幕安全区域距离上边框的距离"),
                @ParamsDefine(name = "right", type = "Int", necessary = true, desc = "屏幕安全区域距离右边框的距离"),
                @ParamsDefine(name = "bottom", type = "Int", necessary = true, desc = "屏幕安全区域距离下边框的距离"),
                @ParamsDefine(name = "isBangsScreen", type = "Boolean",necessary = true, desc = "是否是刘海屏"),
                @ParamsDefine(name = "cpx", type = "Object",necessary = true, desc = "换算750宽度后的各边框距离")
        }
)
public class HybridActionGetSafeAreaInset implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context ctx, HybridActionCallback callback) {
        // The notch helpers take a BaseActivity, so any other context is rejected with error code
        // 1 before anything is read.
        if (!(ctx instanceof BaseActivity)) {
            callback.actionDidFinish(new HybridActionError(1, "请传Activity信息"), "");
            return;
        }
        BaseActivity mActivity = (BaseActivity) ctx;
        // A null rectangle is not an error; it selects the all-zero branch below, while
        // isBangsScreen is still reported from its own check.
        Rect rect = NotchScreenUtils.getSafeInsets(mActivity);
        JSONObject result = new JSONObject();
        JSONObject cpxResult = new JSONObject();
        try {
            int mDeviceWidth = DeviceInfo.getScreenWidth(ctx);
            // isBangsScreen is filled in both branches, because some devices report no inset
            // height even when they have a notch.
            result.put("isBangsScreen", NotchScreenUtils.hasNotch(mActivity));
            if (rect != null) {
                result.put("left", rect.left);
                result.put("top", rect.top);
                result.put("right", rect.right);
                result.put("bottom", rect.bottom);

                // Each inset is scaled as inset * 750 / screen width: a 80 px top inset on a 1080
                // px wide screen gives 80 * 750 / 1080 ≈ 55.56. A zero width would make these
                // values non-finite, which JSONObject.put rejects by throwing, and that ends in
                // the error-2 reply.
                float left = (rect.left * 750 * 1.0f / mDeviceWidth);
                float right = (rect.right * 750 * 1.0f / mDeviceWidth);
                float top = (rect.top * 750 * 1.0f / mDeviceWidth);
                float bottom = (rect.bottom * 750 * 1.0f / mDeviceWidth);
                cpxResult.put("left", left);
                cpxResult.put("top", top);
                cpxResult.put("right", right);
                cpxResult.put("bottom", bottom);
            } else {
                // The zero branch keeps the same keys and types as the scaled branch, so the page
                // always receives all four sides in both objects.
                result.put("left", 0);
                result.put("top", 0);
                result.put("right", 0);
                result.put("bottom", 0);
                cpxResult.put("left", 0.0);
                cpxResult.put("top", 0.0);
                cpxResult.put("right", 0.0);
                cpxResult.put("bottom", 0.0);
            }
            result.put("cpx", cpxResult);
        } catch (Exception e) {
            // On failure the partly built result is dropped and only the error is sent.
            callback.actionDidFinish(new HybridActionError(2, "解析失败"), "");
            e.printStackTrace();
            return;
        }
        // Sent only when every put above succeeded, with a null error marking success.
        callback.actionDidFinish(null, result);
    }
}
