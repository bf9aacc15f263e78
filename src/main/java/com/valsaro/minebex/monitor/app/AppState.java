/*
 * Whether the app has a visible activity (awake) or none (asleep).
 */
package com.valsaro.minebex.monitor.app;

public enum AppState {
    WEAK_UP,
    FALL_ASLEEP
}
