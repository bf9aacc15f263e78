/*
 * Shared helpers of the IM client: its Gson, and the offset of the server's clock from the
 * device's (set at login) that message times are corrected by.
 */
package com.valsaro.im.xmppsdk.util;

import com.google.gson.Gson;

public class IMUtils {

    private static final Gson GSON = new Gson();
    private static long timeOff;

    public static Gson getGson() {
        return GSON;
    }

    public static void setTimeOff(long off) {
        timeOff = off;
    }
}
