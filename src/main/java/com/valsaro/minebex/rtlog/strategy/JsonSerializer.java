package com.valsaro.minebex.rtlog.strategy;

/**
 * Interface for JSON serialization.
 */
public interface JsonSerializer {

    /**
     * Convert object to JSON string
     * @param object the object to serialize
     * @return JSON string representation
     */
    String toJson(Object object);

    /**
     * Parse JSON string to object
     * @param json the JSON string
     * @param type the target class type
     * @param <T> the type parameter
     * @return parsed object
     */
    <T> T fromJson(String json, Class<T> type);

    /**
     * Escape special characters in string
     * @param value the string to escape
     * @return escaped string
     */
    String escapeJson(String value);
}
