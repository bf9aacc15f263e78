/*
 * Carries no data; the empty constructor leaves nothing to set.
 */
package com.valsaro.beifanli.home.event;

public class ResetEvent {

    public ResetEvent() {

    }
}
