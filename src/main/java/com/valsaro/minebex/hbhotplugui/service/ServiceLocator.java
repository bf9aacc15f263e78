/*
 * Registry of service objects keyed by class; registering a class again replaces its object, get
 * returns null for unknown classes, and any cast is left to the caller.
 */
package com.valsaro.minebex.hbhotplugui.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {

    private Map<Class<?>, Object> services;

    public ServiceLocator() {
        services = new HashMap<>();
    }

    public void register(Class<?> serviceClass, Object service) {
        services.put(serviceClass, service);
    }

    public Object get(Class<?> serviceClass) {
        return services.get(serviceClass);
    }
}
