/*
 * Sticky EventBus event: ConfigManager2 holds a newly saved remote config.
 */
package com.valsaro.minebex.config;

public class ConfigUpdatedEvent {
}
