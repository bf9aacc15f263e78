/*
 * Turns a list of image URLs into ViewPager pages, one full-size image per page, and reports page
 * taps through an optional callback. setData only swaps the list; calling notifyDataSetChanged
 * afterwards arms a counter that makes getItemPosition mark the next pages as changed so ViewPager
 * rebuilds them.
 */
package com.valsaro.beifanli.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.views.CustomImageView;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsAdapter extends PagerAdapter {
    private final static String TAG = "AdsAdapter";
    private ArrayList<String> imageUrls = new ArrayList<>();
    private Activity context;
    private boolean hasVideo;
    private final ViewPager viewPager;
    public ICallback callback;
    public static int count;

    // pages still to be recreated after notifyDataSetChanged
    private int pendingRefreshCount = 0;

    public AdsAdapter(Activity context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public interface ICallback {
        void onItemClick(int position, ArrayList<String> list);
    }

    /**
     * Copies the given list, so later changes to the caller's list do not show up; it does not
     * notify, so callers chain notifyDataSetChanged themselves.
     */
    public AdsAdapter setData(List<String> list, boolean has_video) {
        imageUrls = new ArrayList<>();
        imageUrls.addAll(list);
        hasVideo = has_video;
        return this;
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
        pendingRefreshCount = 0;
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, so it can be removed directly; this matches
        // isViewFromObject below.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Each page is a new image view stretched to fill the pager; the click passes its position
        // and the whole URL list to the callback.
        CustomImageView imageView = new CustomImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onItemClick(position, imageUrls);
                }
            }
        });

        ImageLoadUtils.loadImageWithPlaceholder(context, imageUrls.get(position), imageView);

        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
