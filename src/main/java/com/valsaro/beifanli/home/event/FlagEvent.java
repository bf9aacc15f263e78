/*
 * Holds a public enabled flag that starts false; senders may set it.
 */
package com.valsaro.beifanli.home.event;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent() {
        enabled = false;
    }
}
