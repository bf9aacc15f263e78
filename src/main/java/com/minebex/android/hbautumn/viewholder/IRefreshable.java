package com.minebex.android.hbautumn.viewholder;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;

/**
 * Receiver for incremental updates to an already rendered view, forwarded by AtmnViewHolder.
 */
public interface IRefreshable {
    /**
     * 图片加载完成回调该方法
     *
     * @param key 图片的 Key
     * @param bmp 生成的Bitmap
     */

    void onBitmapLoaded(String key, Bitmap bmp);

    /**
     * 文本Span更新时回调该方法
     *
     * @param key 与DataNode相对应的键
     * @param val 更新后的文本
     */
    void onStringUpdated(String key, String val);

    /**
     * 普通文本的修改
     *
     * @param key 与DataNode相对应的键
     * @param val 赋值后的文本
     */
    void onStringSet(String key, String val);

    /**
     * Called when new data keeps the same layout type; AtmnViewHolder never forwards null data.
     */
    void onDataUpdated(JsonObject data, String cacheKey);
}
