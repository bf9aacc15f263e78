/*
 * Eagerly created singleton. Each upload call starts a new RiskCollectTask, with no check for a
 * run already in progress.
 */
package com.valsaro.minebex.utils.device;

import com.valsaro.minebex.utils.async.RiskCollectTask;

public final class DeviceInfoUploader {
    private static final DeviceInfoUploader INSTANCE = new DeviceInfoUploader();

    private DeviceInfoUploader() {
    }

    public static DeviceInfoUploader getInstance() {
        return INSTANCE;
    }

    public void upload() {
        new RiskCollectTask().execute();
    }
}
