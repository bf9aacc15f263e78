package com.valsaro.beifanli.base.event;

/**
 * EventBus event: The welfare task video played to its end.
 */
public class VideoEndEvent {
}
