/*
 * Declares JSON work: object to string, string to map (deprecated), and reformatting a string.
 */
package com.minebex.common.analyse.strategy;

import java.util.Map;

public interface JsonSerializer {
    String toJson(Object object);

    @Deprecated
    Map<String,Object> parseJson(String json);

    String format(String json);
}
