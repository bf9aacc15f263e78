/*
 * Mutable shared default host list; any caller may add or remove entries at runtime.
 */
package com.valsaro.android.hbhybrid.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hybrid 默认配置：服务端没有下发白名单时，允许调用 hybrid 的域名（含其子域名）。
 */
public class HybridDefaults {

    public static List<String> hosts = new ArrayList<>(Arrays.asList("shop.example", "mall.example", "babyshop.example"));
}
