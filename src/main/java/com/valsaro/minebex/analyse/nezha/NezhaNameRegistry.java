/*
 * Holds a shared, static, mutable map from NZ identifiers to event names, which NezhaStrategy
 * reads.
 */
package com.valsaro.minebex.analyse.nezha;

import java.util.HashMap;
import java.util.Map;

/**
 * 哪吒NZ描述与事件名映射注册
 *
 */
public class NezhaNameRegistry {

    protected static Map<String, String> registry = new HashMap<>();

    public static Map<String, String> getRegistry() {
        return registry;
    }
}
