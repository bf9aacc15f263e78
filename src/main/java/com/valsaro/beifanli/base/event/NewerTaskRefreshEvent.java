package com.valsaro.beifanli.base.event;

/**
 * EventBus event: The new-user task state changed: home reloads it.
 */
public class NewerTaskRefreshEvent {
}
