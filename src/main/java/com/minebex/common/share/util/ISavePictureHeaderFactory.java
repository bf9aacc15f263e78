/*
 * Contract that SavePictureHeaderRegistry calls when it needs a header view built from JSON data.
 */
package com.minebex.common.share.util;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public interface ISavePictureHeaderFactory {
    /**
     * 创建保存长图的头部
     */
    View createHeader(Context context, JSONObject data);
}
