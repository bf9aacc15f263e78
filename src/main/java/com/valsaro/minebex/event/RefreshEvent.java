/*
 * EventBus event: Screens that show server data are to load it again.
 */
package com.valsaro.minebex.event;

public class RefreshEvent {
}
