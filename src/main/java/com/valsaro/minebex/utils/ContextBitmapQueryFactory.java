/*
 * Supplies the color-text formatter with bitmap queries that turn each query's key into a Bitmap,
 * using the Context the factory was built with. A numeric key is decoded at once from app
 * resources. Any other key is fetched through ImageLoader, resized to the requested width and
 * height, and passed back later through deliver.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;

import library.colortextview.view.JSONTextFormot;

public class ContextBitmapQueryFactory implements JSONTextFormot.BitmapQueryFactory{
    private Context context;
    public ContextBitmapQueryFactory(Context app) {
        context = app;
    }
    @Override public JSONTextFormot.BitmapQuery newQuery() {
        return new UrlBitmapQuery();
    }

    /**
     * Non-static inner class, so every query reads the enclosing factory's context.
     */
    public class UrlBitmapQuery extends JSONTextFormot.BitmapQuery {

        @Override
        public void load(final Object orgin, int w, int h) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            // 纯数字的 key 视为资源 id
            if (key.matches("\\-{0,1}\\d+")) {

                // The key matched an optional minus followed by digits, so it is parsed as a
                // resource id and decoded synchronously. A digit string outside int range makes
                // parseInt throw.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(key));
                deliver(bmp);

            } else {
                ImageLoader.with(context).load(key).resize(w, h)
                        .listener(new ImageLoaderListener() {
                            @Override
                            public void onLoadStarted(View view) {
                            }

                            @Override
                            public void onLoadSuccessed(View view, String imageUri, Object result) {
                                // Only a Bitmap result is delivered; a failed load, or a result of
                                // any other type, delivers nothing.
                                if (result != null && result instanceof Bitmap) {
                                    deliver((Bitmap) result);
                                }
                            }

                            @Override
                            public void onLoadFailed(View view, String imageUri, String failReason) {

                            }
                        }).execute();
            }

        }


    }
}
