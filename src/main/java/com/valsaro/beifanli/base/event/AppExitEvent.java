package com.valsaro.beifanli.base.event;

/**
 * EventBus event: The user leaves the app (back twice on home).
 */
public class AppExitEvent {
}
