package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.valsaro.beifanli.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watermarks for saved pictures: the member's layer (app name and member id, bottom right) and
 * drawing the layers onto a copy of the picture.
 */
public class BdBitmapUtils {

    public static List<WaterMark> createWaterMarkLayers(Context context, String memberId) {
        List<WaterMark> layers = new ArrayList<>();
        if (!TextUtils.isEmpty(memberId)) {
            String text = context.getString(R.string.app_name) + " " + memberId;
            layers.add(new WaterMark(text, 0.035f, Color.argb(0xB0, 0xFF, 0xFF, 0xFF), 0.97f, 0.97f, true));
        }
        return layers;
    }

    /** A new picture with the layers drawn on it; the source itself when there is none to draw, null for no source. */
    public static Bitmap drawWaterMarks(Bitmap source, List<WaterMark> layers) {
        if (source == null || layers == null || layers.isEmpty()) {
            return source;
        }
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null) {
            return null;
        }
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int w = out.getWidth();
        int h = out.getHeight();
        for (WaterMark layer : layers) {
            if (layer == null || TextUtils.isEmpty(layer.text)) {
                continue;
            }
            paint.setColor(layer.color);
            paint.setTextSize(Math.max(1f, Math.min(w, h) * layer.textSizeRatio));
            paint.setTextAlign(layer.alignEnd ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(layer.text, w * layer.xRatio, h * layer.yRatio, paint);
        }
        return out;
    }
}
