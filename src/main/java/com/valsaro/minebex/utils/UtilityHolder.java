/*
 * Final class with no members; the private constructor blocks instantiation.
 */
package com.valsaro.minebex.utils;

public final class UtilityHolder {
    private UtilityHolder() {

    }
}
