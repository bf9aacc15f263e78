package com.valsaro.beifanli.base.event;

/**
 * EventBus event: The current page is to reload its data.
 */
public class RefreshEvent {
}
