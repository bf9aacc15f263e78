/*
 * Null and emptiness checks that read the same for any object or collection.
 */
package com.valsaro.minebex.utils;

import java.util.Collection;
import java.util.Map;

public class ConditionChecks {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
