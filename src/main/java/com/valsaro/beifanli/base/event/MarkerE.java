package com.valsaro.beifanli.base.event;

/**
 * EventBus event: A web page sent a notification: screens that show messages refresh.
 */
public class MarkerE {
}
