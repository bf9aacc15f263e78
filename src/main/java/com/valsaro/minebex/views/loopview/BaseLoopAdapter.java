/*
 * Feeds a ViewPager with ad pages that seem to loop without end. It reports a huge page count and
 * maps each pager position onto the ad list with a modulo. Subclasses build each page view from an
 * image URL. Pages the pager destroys are kept in a weakly referenced cache keyed by data position
 * and reused when that position comes back. A click runs the ad's handler chain and then the
 * listener.
 */
package com.valsaro.minebex.views.loopview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLoopAdapter extends PagerAdapter {
    /**
     * Holds one view per data position. A later destroyed page with the same position overwrites
     * the earlier entry, and weak references let the garbage collector reclaim views.
     */
    Map<Integer, WeakReference<View>> viewCache = new HashMap<Integer, WeakReference<View>>();
    protected OnItemClickListener itemClickListener;
    protected Context context2;
    protected List<Ads> loopData;
    protected ViewPager viewPager;
    protected int placeholderRes;

    public void setLoopData(List<Ads> loopData) {
        this.loopData = loopData;
        viewCache.clear();
    }

    public interface OnItemClickListener {
        /**
         * @param adapter       触发点击的适配器
         * @param clickedView   用户单击的View
         * @param position      数据列表中的位置 0-n
         * @param rawPosition   ViewPager 中的位置
         */
        void onItemClick(PagerAdapter adapter, View clickedView, int position, int rawPosition);
    }

    public BaseLoopAdapter(Context context, List<Ads> loopData, ViewPager viewPager) {
        this.context2 = context;
        this.loopData = loopData;
        this.viewPager = viewPager;
        // init runs inside the constructor before subclass field initialisers, so an override sees
        // only base fields.
        init();
    }

    protected void init() {

    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public void setPlaceholderRes(int placeHolder) {
        this.placeholderRes = placeHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // With two or more ads the count is Integer.MAX_VALUE so the user can keep swiping. With
        // one or zero the real size is returned, so a single ad does not scroll and an empty list
        // has no pages.
        if (loopData.size() > 1) {
            return Integer.MAX_VALUE;
        }
        return loopData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int rawPosition) {

        // Example: with 3 ads, rawPosition 7 maps to ad 1.
        final int position = rawPosition % loopData.size(); //position for displaying resource (e.g. banner image id)
        final Ads ad = loopData.get(position);
        String img = ad.img;

        // 复用已销毁页面缓存的 View
        View view;
        if (viewCache.containsKey(position)) {
            // Removing the entry hands a cached view out only once. If the garbage collector
            // cleared it, a new view is built.
            WeakReference<View> item = viewCache.remove(position);
            if (item == null || null == item.get()) {
                view = createItemView(img, position);
            } else {
                view = item.get();
            }
        } else {
            view = createItemView(img, position);
        }
        // The click listener is attached only here, so a listener set later reaches only pages
        // instantiated afterwards.
        if (null != itemClickListener) {
            final View clickedView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AdsHandlerChain.handle(ad, context2);
                    itemClickListener.onItemClick(BaseLoopAdapter.this,
                            clickedView, position, rawPosition);
                }

            });
        }
        container.addView(view, 0);
        return view;
    }

    public abstract View createItemView(String img, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Uses the same modulo as instantiateItem, so the view is cached under the key that lookup
        // uses.
        position = position % loopData.size();
        WeakReference<View> weakReference = new WeakReference<View>(view);
        viewCache.put(position, weakReference);
    }

    public void recycle() {
        // After this the adapter holds no data and must not be asked for pages again.
        loopData = null;
        itemClickListener = null;
        ViewRecycler recycler = new ViewRecycler(true);
        // Only views still reachable in the cache are recycled; views currently attached to the
        // pager are not in it.
        for (Map.Entry<Integer, WeakReference<View>> e : viewCache.entrySet()) {
            View v = e.getValue().get();
            if (null != v) {
                recycler.recycle(v);
            }
        }
        viewCache.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
