/*
 * EventBus event: The app came back to the foreground.
 */
package com.valsaro.minebex.event;

public class AppWakeupEvent {
}
