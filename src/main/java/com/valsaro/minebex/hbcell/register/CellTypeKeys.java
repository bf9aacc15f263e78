/*
 * Holds a shared key string callers can register cells under.
 */
package com.valsaro.minebex.hbcell.register;

/**
 * 预定义的 key
 */
public class CellTypeKeys {
    public static final String FRAGMENT_KEY = "fragment";
}
