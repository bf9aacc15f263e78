/*
 * Carries no data; the event's type alone is the message handed to EventBus.
 */
package com.valsaro.beifanli.home.event;

public class RefreshHomeEvent {
}
