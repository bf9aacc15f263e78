/*
 * JSON object text back into a Map for the reporter's payloads; null when it is not a JSON
 * object.
 */
package com.minebex.android.reporter.util;

import com.minebex.common.analyse.JsonMapUtils;

public class JsonUtils {

    public static Object deserialize(String json) {
        return JsonMapUtils.parseMap(json);
    }
}
