/*
 * The server's answer to adding or deleting a reminder: success and message, and the item and
 * how many users remind of it.
 */
package com.valsaro.minebex.utils.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.CommonData;

public class RemindResponseModel extends CommonData {

    @SerializedName("data")
    public Data mData;

    public static class Data {
        @SerializedName("iid")
        public int mIid;

        @SerializedName("count")
        public int mCount;
    }
}
