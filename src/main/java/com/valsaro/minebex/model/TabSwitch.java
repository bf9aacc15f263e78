/*
 * Carries a tab index that is set at construction and stays publicly mutable.
 */
package com.valsaro.minebex.model;

public class TabSwitch {
    public int tabIndex;

    public TabSwitch(int switchTab) {
        super();
        tabIndex = switchTab;
    }
}
