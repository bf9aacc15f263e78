/*
 * Holds one factory for the whole process, so the host app can decide how the header of a saved
 * long image is built. setFactory replaces any earlier factory, and clearFactory removes it.
 */
package com.minebex.common.share.util;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * 保存长图头部自定义注入注册表
 */
public final class SavePictureHeaderRegistry {

    private SavePictureHeaderRegistry() {
    }

    private static ISavePictureHeaderFactory headerFactory;

    public static void setFactory(ISavePictureHeaderFactory headerFactory) {
        SavePictureHeaderRegistry.headerFactory = headerFactory;
    }

    public static void clearFactory() {
        SavePictureHeaderRegistry.headerFactory = null;
    }

    public static View createHeader(Context context, JSONObject data) {
        // With no factory set this returns null, so callers must handle a missing header.
        if (headerFactory != null) {
            return headerFactory.createHeader(context, data);
        }
        return null;
    }
}
