/*
 * Supplies BaseLoopAdapter's pages as image views that fill the page and stretch the picture to
 * fit. Each page loads its ad image URL through ImageLoader and uses the adapter's placeholder
 * drawable until the image arrives.
 */
package com.valsaro.minebex.views.loopview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * 一般的图片轮播
 */
public class AdLoopAdapter extends BaseLoopAdapter {

    public AdLoopAdapter(Context context, List<Ads> loopData, ViewPager viewPager) {
        super(context, loopData, viewPager);
    }

    @Override
    public View createItemView(String imageUrl, int position) {
        ImageView view = new ImageView(context2);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // An empty or null URL skips loading entirely, placeholder included, and leaves a blank
        // view.
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader
                    .with(context2).load(imageUrl).placeholder(placeholderRes).into(view);
        return view;
    }

}
