/*
 * Turns a color number into a "#" hex string without zero padding.
 */
package com.valsaro.minebex.hbhotplugui.util;

public class ColorHelper {
    private ColorHelper() {
        // prevent instantiation
    }

    public static String fromColorString(String colorString) {
        String ret = "";
        try {
            // For "255" this gives "#ff"; "-1" gives "#ffffffff", and unparsable text returns "".
            ret = "#" + Integer.toHexString(Integer.parseInt(colorString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String fromColorInt(int colorInt) {
        String ret = "";
        try {
            ret = "#" + Integer.toHexString(colorInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
