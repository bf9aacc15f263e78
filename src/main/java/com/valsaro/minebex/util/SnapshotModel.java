/*
 * Poster snapshot options read from a JSON object and merged with the remote WeexConfig;
 * PosterImageUtils uses its key, weex data, image width, size limit and cleaning flag.
 */
package com.valsaro.minebex.util;

import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.weex.WeexConfig;

import org.json.JSONObject;

public class SnapshotModel {
    private static final long DEFAULT_TIMEOUT = 15000L;
    /**
     * Serves as the default size limit in KB, stored in maxSizeKb.
     */
    private static final int DEFAULT_QUALITY = 70; // kb
    private static final int DEFAULT_IMAGE_WIDTH = 300;
    private JSONObject weexData;
    public String sourceUrl;
    public Long timeoutMillis;
    public boolean timeoutEnabled;
    public boolean disableCache;
    public int maxSizeKb = DEFAULT_QUALITY;
    public String key;
    public int imageWidth;
    public int cleanSnapshot = 0;
    public int postDelay;

    public String getWeexData() {
        if (weexData != null) {
            return weexData.toString();
        }
        return "";
    }

    /**
     * Sets the width to 300; the result is always true because that constant is nonzero.
     */
    public boolean applyDefaultImageWidth() {
        imageWidth = DEFAULT_IMAGE_WIDTH;
        return imageWidth != 0;
    }

    public static SnapshotModel fromJson(JSONObject jsonObject) {
        SnapshotModel model = new SnapshotModel();
        model.weexData = jsonObject.optJSONObject("weex_data");
        model.timeoutMillis = jsonObject.optLong("timeout");
        model.disableCache = jsonObject.optBoolean("disable_use_cache");
        model.timeoutEnabled = jsonObject.optBoolean("timeout");
        // A missing or zero timeout falls back to 15000 ms.
        if (model.timeoutMillis == 0L) {
            model.timeoutMillis = DEFAULT_TIMEOUT;
        }
        model.imageWidth = jsonObject.optInt("image_width");
        model.sourceUrl = jsonObject.optJSONObject("weex_source") != null ? jsonObject.optJSONObject("weex_source").optString("url") : null;
        WeexConfig config = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
        if (config != null) {
            model.cleanSnapshot = config.mCleanSnapshot;
            // The config can force caching off, but it never turns caching back on when the JSON
            // disabled it.
            if (config.mDisableCache == 1) {
                model.disableCache = true;
            }
        }
        if (config != null) {
            model.postDelay = config.mPostDelay;
        }
        int postDelay = jsonObject.optInt("delay");
        // A nonzero delay in the JSON overrides the config's postDelay; a delay of 0, or none at
        // all, keeps the config value.
        if (postDelay != 0) {
            model.postDelay = postDelay;
        }
        return model;
    }
}
