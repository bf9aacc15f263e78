/*
 * Lets an implementation add string fields to a concurrent client-info map.
 */
package com.valsaro.minebex.service;

import java.util.concurrent.ConcurrentHashMap;

public interface IHBSdkBridgetService {

    void appendFieldToClientInfo(ConcurrentHashMap<String, String> info);
}
