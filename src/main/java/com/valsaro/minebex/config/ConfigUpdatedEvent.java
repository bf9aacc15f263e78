/*
 * Sticky EventBus event: HBConfigManager holds a newly saved remote config.
 */
package com.valsaro.minebex.config;

public class ConfigUpdatedEvent {
}
