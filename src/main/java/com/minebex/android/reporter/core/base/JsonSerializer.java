package com.minebex.android.reporter.core.base;

import java.util.Map;

/**
 * Json序列化器
 */
public interface JsonSerializer {
    /**
     * Serialize a object to json string.
     *
     * @param object object
     * @return json string
     */
    String serialize(Object object);

    /**
     * Deserialize a json string to object
     *
     * @param json json string
     * @return object Map
     */
    @Deprecated
    Map<String, Object> deserialize(String json);

    /**
     * 编码
     *
     * @param value value
     * @return encoded string
     */
    String encode(String value);
}
