package com.valsaro.beifanli.base.utils.alibc;

import android.widget.ImageView;

import com.alibaba.alibctriver.AlibcImageCenter;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * Loads the Taobao trade pages' pictures with the app's image loader.
 */
public class AliBcImageImpl implements AlibcImageCenter.IAlibcImage {
    @Override
    public void display(ImageView view, String url) {
        if (view != null) {
            ImageLoader.with(view.getContext()).load(url).into(view);
        }
    }
}
