package com.valsaro.beifanli.base.event;

/**
 * EventBus event: The new-user task layer on home is to close.
 */
public class NewerTaskCloseEvent {
}
