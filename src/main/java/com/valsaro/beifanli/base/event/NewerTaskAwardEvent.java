package com.valsaro.beifanli.base.event;

/**
 * EventBus event: The new-user task award was granted.
 */
public class NewerTaskAwardEvent {
}
