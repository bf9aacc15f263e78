package com.valsaro.minebex.model;

import com.valsaro.minebex.event.AppWakeupEvent;

/**
 * Declares an empty type with no fields or methods of its own. ActivityLifeCycle posts it when the
 * app comes to the foreground, so it is an AppWakeupEvent.
 */
public class AppForegroundEvent extends AppWakeupEvent {
}
