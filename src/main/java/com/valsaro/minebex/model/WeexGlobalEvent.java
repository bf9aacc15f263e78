/*
 * Pairs a public name with a map of extra values keyed by string.
 */
package com.valsaro.minebex.model;

import java.util.Map;

public class WeexGlobalEvent {
    public String name;
    public Map<String, Object> extras;
}
