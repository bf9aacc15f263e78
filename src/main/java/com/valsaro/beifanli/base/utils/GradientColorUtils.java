/*
 * Linearly blends two colours channel by channel.
 */
package com.valsaro.beifanli.base.utils;

import android.graphics.Color;
import android.util.Log;

public class GradientColorUtils {
    private static final String TAG = "LinearGradientUtil";
    /**
     * 渐变获取color
     */
    public static int interpolateColor(int from, int end, float radio) {
        if (from == end) {
            return from;
        }
        int redStart = Color.red(from);
        int blueStart = Color.blue(from);
        int greenStart = Color.green(from);
        int redEnd = Color.red(end);
        int blueEnd = Color.blue(end);
        int greenEnd = Color.green(end);

        // Each channel moves by the fraction radio and is rounded by adding 0.5 before truncation,
        // so red going from 0 to 255 at 0.5 gives 128.
        int red = (int) (redStart + ((redEnd - redStart) * radio + 0.5));
        int greed = (int) (greenStart + ((greenEnd - greenStart) * radio + 0.5));
        int blue = (int) (blueStart + ((blueEnd - blueStart) * radio + 0.5));

        Log.i(TAG, "getColor:  startColor "+from +" endColor "+end+" radio "+radio);
        Log.i(TAG, "getColor:  red "+red +" greed "+greed+" blue "+blue);

        // Alpha is always 255 here, although equal inputs return from unchanged, keeping its own
        // alpha.
        return Color.argb(255, red, greed, blue);
    }
}
