/*
 * Loads the topbar's middle icon as a Bitmap. Once the bitmap arrives, it widens or narrows the
 * `ImageView` so the image keeps its aspect ratio at the view's current height.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minebex.android.hbview.topbar.ImageProvider;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;

public class TopBarImageProvider implements ImageProvider {
    @Override
    public void loadMiddleIcon(Context context, String url, int defaultImage, final ImageView imageView) {
        ImageLoader.with(context).load(url).asBitmap().listener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {

            }

            @Override
            public void onLoadFailed(View view, String imageUri, String failReason) {

            }

            @Override
            public void onLoadSuccessed(View view, String imageUri, Object object) {
                // Only Bitmap results are applied; any other result object is dropped.
                if (object != null && object instanceof Bitmap) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    Bitmap bitmap = (Bitmap) object;
                    if (lp != null) {
                        // Width is scaled from the fixed height: a 200x50 bitmap in a view 40 px
                        // high gets width 200*40/50 = 160.
                        lp.width = bitmap.getWidth() * lp.height / bitmap.getHeight();
                    }
                    imageView.setLayoutParams(lp);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }).fetch();
    }
}
