/*
 * Carries no fields; the event's type is its whole message.
 */
package com.valsaro.beifanli.home.event;

public class StateEvent {
}
