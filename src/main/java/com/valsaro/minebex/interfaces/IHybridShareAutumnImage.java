/*
 * Contract for building a shareable bitmap from JSON params and data, image strings and a width,
 * then saving or returning it.
 */
package com.valsaro.minebex.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONObject;

public interface IHybridShareAutumnImage {

    void setShareData(JSONObject params, JSONObject data, List<String> images, int width);

    Bitmap createBitmap(int height);

    void saveShareImage(Context context);

    Bitmap getShareBitmap();
}
