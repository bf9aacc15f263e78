/*
 * Reads a remotely configured ratio string through HBConfigManager and turns it into a float, with
 * 0.5 as the fallback when no usable value is present.
 */
package com.calnerex.beidai.liveness;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.config.HBConfigManager;

public class LivenessRatioConfig {

    /**
     * Bound to the JSON key named in the annotation; it is held as text and parsed again on every
     * call.
     */
    @SerializedName("beidai_liveness_ratio")
    private String livenessRatio;

    public static float getLivenessRatio() {
        HBConfigManager hbConfigManager = HBConfigManager.getInstance();
        if (hbConfigManager != null) {
            LivenessRatioConfig config = hbConfigManager.getConfigModel(LivenessRatioConfig.class);
            if (config != null && !TextUtils.isEmpty(config.livenessRatio)) {
                try {
                    // A value of "0.8" gives 0.8f, while a non-numeric value such as "abc" throws
                    // and ends in the 0.5f fallback.
                    return Float.valueOf(config.livenessRatio);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0.5f;
                }
            }
        }
        return 0.5f;
    }
}
