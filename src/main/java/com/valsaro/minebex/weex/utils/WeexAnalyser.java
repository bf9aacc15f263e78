/*
 * Sends Weex error reports to MineBexLogger as JSON and forwards performance data to Analyser.
 * collectException picks a module name, and logReport drops empty input, a known framework message
 * and consecutive repeats. getErrorMessage then builds the payload with url, message, title and
 * source fields. The last logged instance and message are static, so repeat suppression spans
 * every caller.
 */
package com.valsaro.minebex.weex.utils;

import android.text.TextUtils;

import com.minebex.common.analyse.Analyser;
import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.utils.ValueHolder;

import java.util.Map;

import org.json.JSONObject;

public class WeexAnalyser {

    public static final String ERROR_CODE_OF_JS_ERROR = "-2013";

    public static final String ERROR_CODE_OF_HYBRID_SKYNET = "100";

    public static final String DEFAULT_MODULE_NAME = "WeexInfo";

    /**
     * lastInstance and lastMessage hold only the most recently accepted pair, so for the sequence
     * A, A, B, A only the second A is dropped.
     */
    private static String lastInstance;

    private static String lastMessage;

    public static final String DIVIDER_OF_TEMPLATE_1 = "getTemplateInfo";

    public static final String DIVIDER_OF_TEMPLATE_2 = "template";

    public static final int DEFAULT_LENGTH_OF_TITLE = 256;

    private static final String REJECT_MSG_OF_UPLOAD = "[JS Framework] Failed to receiveTasks";

    /**
     * A non-empty ValueHolder.value is used as the module name, and otherwise "WeexInfo" is used.
     */
    public static void collectException(String instanceId, String errMsg, String errCode) {
        if (!TextUtils.isEmpty(ValueHolder.value))
            collectException(instanceId, errMsg, errCode, ValueHolder.value);
        else
            collectException(instanceId, errMsg, errCode, DEFAULT_MODULE_NAME);
    }

    public static void collectException(String instanceId, String errMsg, String errCode, String moduleName) {
        logReport(instanceId, errMsg, errCode, moduleName);
    }

    private static void logReport(String instanceId, String errMsg, String errCode, String moduleName) {
        if (TextUtils.isEmpty(errMsg) || TextUtils.isEmpty(errCode)) {
            return;
        }

        if (errMsg.contains(REJECT_MSG_OF_UPLOAD))
            return;

        if (TextUtils.equals(instanceId, lastInstance) && TextUtils.equals(errMsg, lastMessage)) {
            return;
        }
        // The last pair is recorded before the isEnabled check, so a repeat stays suppressed even
        // if logging was off for the first occurrence.
        lastInstance = instanceId;
        lastMessage = errMsg;
        if (MineBexLogger.isEnabled()) {
            String msg = getErrorMessage(instanceId, errMsg, errCode);
            MineBexLogger.getLogger(moduleName).error(msg);
        }
    }

    private static String getErrorMessage(String instanceId, String errMsg, String errCode) {
        if (TextUtils.isEmpty(errMsg))
            return "";

        String title;
        if (TextUtils.isEmpty(errCode))
            errCode = ERROR_CODE_OF_JS_ERROR;
        String divider;
        // The title keeps the text before the first divider, checking "getTemplateInfo" before
        // "template". For example, "bad template x" gives "bad ". A message that starts with the
        // divider gives an empty title.
        if (errMsg.contains(DIVIDER_OF_TEMPLATE_1))
            divider = DIVIDER_OF_TEMPLATE_1;
        else if (errMsg.contains(DIVIDER_OF_TEMPLATE_2))
            divider = DIVIDER_OF_TEMPLATE_2;
        else
            divider = "";
        String temp = errMsg;
        if (!TextUtils.isEmpty(divider)) {
            String[] split = errMsg.split(divider);
            if (split.length > 0) {
                temp = split[0];
            }
        }
        // The title is capped at 256 characters and then prefixed with the code, for example
        // "-2013:bad ".
        title = temp.length() > DEFAULT_LENGTH_OF_TITLE ? temp.substring(0, DEFAULT_LENGTH_OF_TITLE) : temp;
        // Source is 1 for code -2013 or 100 and 2 for any other code.
        int source = 2;
        if (TextUtils.equals(ERROR_CODE_OF_JS_ERROR, errCode) ||
                TextUtils.equals(ERROR_CODE_OF_HYBRID_SKYNET, errCode)) {
            source = 1;
        }
        title = errCode + ":" + title;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", instanceId);
            jsonObject.put("message", errMsg);
            jsonObject.put("title", title);
            jsonObject.put("source", source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A null or empty map is ignored; any other map is tracked as the "perf_weex_performance"
     * event.
     */
    public static void collectInfo(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Analyser.getInstance().trackEvent("perf_weex_performance", map);
    }
}
