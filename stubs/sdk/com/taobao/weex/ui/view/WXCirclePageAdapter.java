/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Pages of a slider: the host views of its children; an infinite slider repeats them. */
package com.taobao.weex.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WXCirclePageAdapter extends PagerAdapter {
    private static final int LOOPS = 100;
    private final boolean isInfinite;
    private final List<View> views = new ArrayList<>();

    public WXCirclePageAdapter(boolean isInfinite) {
        this.isInfinite = isInfinite;
    }

    public void addPageView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return views.size();
    }

    public int getRealPosition(int position) {
        return views.isEmpty() ? 0 : position % views.size();
    }

    @Override
    public int getCount() {
        return isInfinite && views.size() > 1 ? views.size() * LOOPS : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(getRealPosition(position));
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
