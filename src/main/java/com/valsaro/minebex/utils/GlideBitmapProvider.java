/*
 * Loads an image URL synchronously as a Bitmap for the labels library's BitmapProvider interface,
 * returning null when loading fails or the result is not a BitmapDrawable.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.valsaro.android.labels.api.BitmapProvider;

import java.util.concurrent.ExecutionException;

public class GlideBitmapProvider implements BitmapProvider {
    @Override
    public Bitmap getBitmap(Context context, String url, int width, int height) {
        Drawable drawable = null;
        try {
            // The requested width and height are halved with integer division, so 45 becomes 22,
            // and then converted by dpToPx. get() waits for the result, which is why it can throw
            // InterruptedException or ExecutionException; both are printed and leave drawable
            // null.
            drawable = Glide.with(context).load(url).submit(CommonUtils.dpToPx((float) (width / 2)), CommonUtils.dpToPx((float) (height / 2))).get();
        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

}
