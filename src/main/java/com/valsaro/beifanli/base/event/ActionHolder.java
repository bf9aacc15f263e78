/*
 * Holds one action string; setAction returns this, so calls can chain.
 */
package com.valsaro.beifanli.base.event;

public class ActionHolder {
    private String action;

    public ActionHolder setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }
}
