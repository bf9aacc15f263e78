/*
 * Serves a looping home-page banner to a ViewPager. For two or more ads it reports a near-infinite
 * count and maps each pager position to an ad by modulo. Subclasses build each page through
 * createItemView. destroyItem keeps removed pages as weak references keyed by ad index, and
 * instantiateItem reuses them when they are still alive. Each page's click opens the ad, calls the
 * listener and sends a global event. recycle frees cached drawables and detaches the data.
 */
package com.valsaro.beifanli.home.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.views.loopview.ViewDrawableRecycler;
import com.valsaro.beifanli.base.utils.Router;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页banner循环滚动adapter
 */
public abstract class BdBaseLoopAdapter extends PagerAdapter{

    protected Context context;
    protected List<Ads> adList;
    protected OnItemClickListener itemClickListener;
    protected ViewPager viewPager;
    /**
     * One weak entry per ad index, so cached pages can still be garbage-collected; a later destroy
     * for the same index replaces the entry.
     */
    Map<Integer, WeakReference<View>> viewCache = new HashMap<>();

    //占位图
    protected int placeholderResId;

    public BdBaseLoopAdapter(Context context, List<Ads> loopData, ViewPager viewPager) {
        this.context = context;
        adList = loopData;
        this.viewPager = viewPager;
        // Runs inside the base constructor, so a subclass override executes before the subclass's
        // own field initializers and constructor body.
        init();
    }

    public void setAdList(List<Ads> loopData) {
        // Swaps the reference and drops views cached for the previous ads.
        adList = loopData;
        viewCache.clear();
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public void setPlaceholderResId(int placeHolder) {
        placeholderResId = placeHolder;
    }

    protected void init() {

    }

    @Override
    public int getCount() {
        // With 0 or 1 ads the count is the list size, so there is nothing to swipe. Otherwise
        // positions wrap: with 3 ads, position 7 maps to ad 7 % 3 = 1.
        if (adList.size() <= 1) {// 单个图片时,设置PagerAdapter.count=1,禁止滚动.
            return adList.size();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final int realPosition = position % adList.size();

        final Ads ad = adList.get(realPosition);
        String img = ad.img;
        View view;
        // 优先复用已缓存的视图
        if(viewCache.containsKey(realPosition)){
            // The entry is removed so a view that is now attached cannot be handed out a second
            // time; if the reference was cleared, a fresh view is built.
            WeakReference<View> viewWeakReference = viewCache.remove(realPosition);
            if(viewWeakReference == null || viewWeakReference.get() == null){
                view = createItemView(img, realPosition);
            }else{
                view = viewWeakReference.get();
            }
        }else{
            view = createItemView(img, realPosition);
        }
        // The click handler is set only when a listener exists; a reused view otherwise keeps
        // whatever handler it had before.
        if (itemClickListener != null) {
            final View itemView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the ad before calling the listener, which receives both the ad index
                    // and the raw pager position.
                    Router.openAd(context, ad);
                    itemClickListener.onItemClick(BdBaseLoopAdapter.this, itemView, realPosition, position);

                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("activity_name", ad.title);
                    eventMap.put("activity_target", ad.target);
                    PageTracker.getInstance().sendGlobalEvent("bs_home_feed_activity_click", eventMap);

                }
            });
        }
        container.addView(view, 0);
        return view;
    }

    public abstract View createItemView(String bgImg, int realPosition);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Uses the same modulo mapping as instantiateItem, so the cached view is found again under
        // the same ad index.
        int realPosition = position % adList.size();
        WeakReference<View> viewWeakReference = new WeakReference<>(view);
        viewCache.put(realPosition, viewWeakReference);
    }

    public void recycle() {
        // After this call getCount and instantiateItem would dereference a null list, so the
        // adapter must not be served to a pager again.
        adList = null;
        itemClickListener = null;
        ViewDrawableRecycler recycleImageViewDrawable = new ViewDrawableRecycler(true);
        // Drawables are released only for cached views that have not yet been collected; views
        // still attached to the pager are not in the cache.
        for (Map.Entry<Integer, WeakReference<View>> entry : viewCache.entrySet()) {
            View view = entry.getValue().get();
            if(view != null) {
                recycleImageViewDrawable.recycle(view);
            }
        }
        viewCache.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(PagerAdapter adapter, View view, int index, int position);
    }
}
