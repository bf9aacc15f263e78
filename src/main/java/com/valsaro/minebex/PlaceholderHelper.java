/*
 * Holds only an empty private method, so it offers no callable behaviour.
 */
package com.valsaro.minebex;

public class PlaceholderHelper {
    private void doNothing() {
    }
}
