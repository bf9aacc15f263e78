/*
 * Declares an empty type with no fields or methods of its own. ActivityLifeCycle posts it when the
 * app goes to the background, so it is an AppFallAsleepEvent.
 */
package com.valsaro.minebex.model;

import com.valsaro.minebex.event.AppFallAsleepEvent;

public class AppBackgroundEvent extends AppFallAsleepEvent {
}
