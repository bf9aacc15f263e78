/*
 * Mutable int box; the constructor assigns through setValue, the same path used for later updates.
 */
package com.valsaro.minebex.analyse;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
