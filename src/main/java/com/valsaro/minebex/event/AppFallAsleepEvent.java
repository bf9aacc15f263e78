/*
 * EventBus event: The app went to the background.
 */
package com.valsaro.minebex.event;

public class AppFallAsleepEvent {
}
