/*
 * Loads the middle icon of a top bar as a bitmap through ImageLoader. On success it widens or
 * narrows the ImageView so the image keeps its aspect ratio at the view's current layout height,
 * then shows it. Start and failure callbacks do nothing, so on failure the view keeps its previous
 * content, and defaulteId is not used.
 */
package com.valsaro.minebex.weex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minebex.android.hbview.topbar.ImageProvider;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;

public class TopbarImageProvider implements ImageProvider {
    @Override
    public void loadMiddleIcon(Context context, String url, int defaulteId, final ImageView imageView) {
        ImageLoader.with(context).load(url).asBitmap().setListener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {

            }

            @Override
            public void onLoadFailed(View view, String imageUri, String failReason) {
            }

            @Override
            public void onLoadSuccessed(View view, String imageUri, final Object result) {
                if(result != null && result instanceof Bitmap) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    Bitmap bitMap = (Bitmap) result;
                    if(params != null) {
                        // Width is scaled from the current layout height: a 200x100 bitmap in a
                        // view 48 pixels high gives 200*48/100 = 96. Multiplying before dividing
                        // keeps integer precision.
                        params.width = bitMap.getWidth() * params.height / bitMap.getHeight();
                    }
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bitMap);
                }
            }
        }).fetch();
    }
}
