/*
 * Collects string parameters in a concurrent map and renders them in three ways. The first glues
 * sorted keys and values together with no separators. The second joins URL-encoded key=value pairs
 * with &. The third builds a sorted, unencoded ?key=value query suffix.
 */
package com.valsaro.minebex.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryBuilder {
    public static final String ENCODING = "UTF-8";

    private final static String PARAM_SEPARATOR = "&";
    private final static String KEY_VALUE_SEPARATOR = "=";

    private Map<String, String> params = new ConcurrentHashMap<String, String>();

    public QueryBuilder() {
    }

    public void putParam(final String name, final String value) {
        // Null names or values are ignored, since ConcurrentHashMap rejects nulls; a repeated name
        // replaces the earlier value.
        if (name != null && value != null) {
            params.put(name, value);
        }
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    private String joinSortedValues() {
        StringBuilder query = new StringBuilder();
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys); // 按Key排序
        for (Object key: keys) {
            // For example, params {b=2, a=1} give "a1b2".
            query.append(key); // 注意，不进行encode
            query.append(params.get(key));
        }
        return query.toString();
    }

    private String joinEncodedPairs() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Pairs follow the map's iteration order rather than sorted order, so the order need not
        // match buildUrlQuery.
        for (String key : params.keySet()) {
            String encodedKey = URLEncoder.encode(key, ENCODING);
            String encodedValue = URLEncoder.encode(params.get(key), ENCODING);

            if (query.length() > 0) {
                query.append(PARAM_SEPARATOR);
            }
            query.append(encodedKey).append(KEY_VALUE_SEPARATOR).append(encodedValue);
        }
        return query.toString();
    }

    public String buildParams(boolean withoutSeparator) {
        if (withoutSeparator) {
            return joinSortedValues();
        } else {
            try {
                return joinEncodedPairs();
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this empty fallback is not reached in
                // practice.
                return "";
            }

        }
    }

    /**
     * 将参数列表按Key排序后转换为URL后缀中的查询参数形式（?param1=A&param2=B）
     */
    public String buildUrlQuery() {
        StringBuilder query = new StringBuilder();
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys); // 按Key排序
        for (String key : keys) {
            String rawValue = params.get(key);
            // The first pair gets ? and later pairs get &. For example, {b=2, a=1} gives
            // "?a=1&b=2", and an empty map gives an empty string.
            if (query.length() > 0) {
                query.append(PARAM_SEPARATOR);
            } else {
                query.append("?");
            }
            query.append(key).append(KEY_VALUE_SEPARATOR).append(rawValue);
        }
        return query.toString();
    }
}
