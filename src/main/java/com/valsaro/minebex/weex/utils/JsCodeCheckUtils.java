/*
 * Decides whether downloaded JavaScript text is an acceptable Weex bundle. Text that the Weex
 * bridge classifies as Vue or Rax is accepted. Other text is accepted only if it starts with the
 * banner configured in WeexConfig. Each rejection is logged with the URL and the start of the
 * code.
 */
package com.valsaro.minebex.weex.utils;

import android.text.TextUtils;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.weex.WeexConfig;
import com.taobao.weex.bridge.WXBridgeManager;

public class JsCodeCheckUtils {

    public static final String TAG_JS_CODE_ERROR = "WeexJSContentInvalid";

    public static final int JS_CODE_HEADER_DEFAULT_LENGTH = 100;

    private JsCodeCheckUtils() {
    }

    /**
     * Checks run in a fixed order: empty text is rejected, then Vue or Rax is accepted. After
     * that, a missing banner rejects everything else, and otherwise the banner must be a prefix of
     * the code.
     */
    public static boolean isCompliant(String url, String jsCode) {
        if (TextUtils.isEmpty(jsCode)) {
            reportJsCodeError(url, jsCode);
            return false;
        }
        WXBridgeManager.BundType bundType = WXBridgeManager.getInstance().getBundleType(null, jsCode);

        if (bundType == WXBridgeManager.BundType.Vue || bundType == WXBridgeManager.BundType.Rax) {
            return true;
        }

        String bannerOfJsCode = WeexConfig.getWeexJsBundleBanner();
        if (TextUtils.isEmpty(bannerOfJsCode)) {
            reportJsCodeError(url, jsCode);
            return false;
        }
        if (jsCode.startsWith(bannerOfJsCode)) {
            return true;
        } else {
            reportJsCodeError(url, jsCode);
            return false;
        }
    }

    private static void reportJsCodeError(String url, String jsCode) {
        StringBuilder message = new StringBuilder();
        message.append("url:").append(url).append(";\n").append("head:");
        if (jsCode == null) jsCode = "";
        // Only the first 100 characters are logged: 250 characters of code log 100, while 40
        // characters log all 40; null is logged as empty.
        String substring = jsCode.length() > JS_CODE_HEADER_DEFAULT_LENGTH ? jsCode.substring(0, JS_CODE_HEADER_DEFAULT_LENGTH) : jsCode;
        message.append(substring);
        MineBexLogger.getLogger(TAG_JS_CODE_ERROR).error(message.toString());
    }
}
