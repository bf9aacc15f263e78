/*
 * Tab image model whose equals and hashCode depend only on the image URL, width and height.
 */
package com.valsaro.minebex.model2;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TabImage extends MineBexBaseModel {

    @Expose
    @SerializedName("img_url")
    public String mImgUrl;

    @Expose
    @SerializedName("width")
    public int mWidth;

    @Expose
    @SerializedName("height")
    public int mHeight;

    private static final int HASH_MULTIPLIER = 31;

    @Override
    public boolean equals(Object o) {

        if (o == null) return false;
        if (o instanceof TabImage == false) return false;

        TabImage tabImage = (TabImage) o;
        // TextUtils.equals treats two null URLs as equal, which matches hashCode mapping a null
        // URL to 0.
        if (!TextUtils.equals(mImgUrl, tabImage.mImgUrl)) return false;
        if (mWidth != tabImage.mWidth) return false;
        if (mHeight != tabImage.mHeight) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field. Example: a URL hash of 5 with width
        // 2 and height 3 gives (5*31+2)*31+3 = 4870.
        int result = mImgUrl != null ? mImgUrl.hashCode() : 0;
        result = HASH_MULTIPLIER * result + mWidth;
        result = HASH_MULTIPLIER * result + mHeight;

        return result;
    }
}
