/*
 * The Weex image adapter: loads an image element's src into its view with the app's ImageLoader.
 */
package com.valsaro.minebex.weex.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.valsaro.minebex.imageloader.ImageLoader;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class ImageAdapter implements IWXImgLoaderAdapter {
    @Override
    public void setImage(String url, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        ImageLoader.with(view.getContext()).load(url).into(view);
    }
}
