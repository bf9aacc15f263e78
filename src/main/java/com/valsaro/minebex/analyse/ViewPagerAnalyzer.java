/*
 * A ViewPager subclass that reports tab analytics. When a page is selected, or an adapter is set,
 * it closes the previous tab with a "page_tab_end" event and opens the new one with
 * "page_tab_start". It sees page selection by wrapping the caller's OnPageChangeListener in an
 * internal listener that forwards every callback and then reports. It finds the fragment behind a
 * position through the adapter's FragmentManager or through instantiateItem. That fragment's
 * PageInfo, taken from PageInfoStore or PageSessionTracker, receives the tab title. The start and
 * end reports share lastPageParams and currentPage, so the end report must always run before the
 * start report.
 */
package com.valsaro.minebex.analyse;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.minebex.common.analyse.Analyser;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ViewPagerAnalyzer extends HackyViewPager {
    private OnPageChangeListener pageChangeListener;
    private boolean analyseTabDisabled = false;
    /**
     * Title of the most recently started tab. Every instance writes it, so with several pagers it
     * holds whichever pager reported last.
     */
    public static String sTab;
    /**
     * Extra pairs merged into every page_tab_start map last, so they override computed keys such
     * as "tab" or "router".
     */
    private Map additionMap;
    private Object pageBelong;
    /**
     * When true, setAdapter skips its automatic report, so the first report waits for a page
     * selection.
     */
    private boolean adapterBeforePageReady;

    public ViewPagerAnalyzer(Context context) {
        super(context);
        setTag("view_Pager");
    }

    public ViewPagerAnalyzer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag("view_Pager");
    }

    public void setAdditionMap(Map additionMap) {
        this.additionMap = additionMap;
    }

    public void setThisViewPageAdapterBeforePageReady(boolean enabled) {
        adapterBeforePageReady = enabled;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (!adapterBeforePageReady) {
            // Reports position 0 as the shown tab, whatever item is made current afterwards.
            reportTabSwitch(0);
        }
    }

    public void disableAnalyseTab(boolean disable) {
        analyseTabDisabled = disable;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The caller's listener is kept aside and the internal one is registered in its place, so
        // selection reporting depends on this call. Passing null still registers the internal
        // listener.
        pageChangeListener = listener;
        super.setOnPageChangeListener(innerPageChangeListener);
    }

    public void setPageBelong(Object pageBelong) {
        this.pageBelong = pageBelong;
    }

    private OnPageChangeListener innerPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                // The caller's listener runs first. Reporting needs an adapter, because the end
                // step reads getAdapter().getCount().
                pageChangeListener.onPageSelected(position);
            }
            if (getAdapter() != null) {
                reportTabSwitch(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Position of the last started tab. reportPageTagEnd checks that it still lies inside the
     * adapter's range.
     */
    private int currentPage = 0;

    /**
     * Ends the previous tab before starting the new one, because reportPageTagStart overwrites
     * lastPageParams and currentPage, which the end step reads. Exceptions from either step are
     * printed and do not reach the paging code.
     */
    private void reportTabSwitch(int position) {
        if (analyseTabDisabled) {
            return;
        }

        try {
            reportPageTagEnd(position, null);
            reportPageTagStart(position, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Fragment getCurrentFragment() {
        return getFragmentAt(getCurrentItem(), false);
    }

    /**
     * For a FragmentPagerAdapter, this reads the private mFragmentManager by reflection and looks
     * up the fragment by its tag. For a FragmentStatePagerAdapter it calls instantiateItem, which
     * may create the item. With acceptNull, a fragment missing from the manager is taken from
     * getItem(position). Any exception, or any other adapter type, yields null.
     */
    private Fragment getFragmentAt(int position, boolean acceptNull) {
        try {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                Fragment fragment = null;
                if (adapter instanceof  FragmentPagerAdapter) {
                    Field field = FragmentPagerAdapter.class.getDeclaredField("mFragmentManager");
                    field.setAccessible(true);
                    FragmentManager fm = (FragmentManager) field.get(adapter);
                    if (fm != null) {
                        // The tag uses the position as its id; for example, pager id 7 and
                        // position 1 give "android:switcher:7:1".
                        String tag = makeFragmentTag(getId(), position);
                        fragment = fm.findFragmentByTag(tag);
                    }
                } else if (adapter instanceof FragmentStatePagerAdapter) {
                    fragment = (Fragment) adapter.instantiateItem(this, position);
                }

                if (acceptNull && fragment == null && adapter instanceof FragmentPagerAdapter) {
                    fragment = ((FragmentPagerAdapter)adapter).getItem(position);
                }
                return fragment;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    private Handler handler = new Handler();

    /**
     * A StackOverflowError while drawing is swallowed and a redraw is posted 5 ms later, so that
     * frame is skipped instead of crashing.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (StackOverflowError stackOverflowError) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 5);
        }
    }

    /**
     * A null pageInfo is resolved here: the fragment's stored record first, otherwise the
     * session's current page. No event is sent when no fragment exists at the position.
     */
    protected void reportPageTagStart(int position, PageInfo pageInfo) {

        HashMap<String, Object> params = new HashMap<>();

        Fragment fragment = getFragmentAt(position, true);
        if (fragment == null) {
            return;
        }
        // A null title becomes the string "null" through String.valueOf.
        String tabName = String.valueOf(getAdapter().getPageTitle(position));
        params.put("tab", tabName);
        sTab = tabName;

        if (pageInfo == null) {
            pageInfo = PageInfoStore.getInstance().getPageInfo(fragment);
            if (pageInfo == null) {
                pageInfo = PageSessionTracker.getInstance().getCurrentPage();
            }
        }
        if (pageInfo != null) {
            pageInfo.params.put("tab", tabName);
        }

        params.put("start_timestamp", System.currentTimeMillis());

        // Only a top-level current page gets the tab written into it and supplies router and
        // source_kv.
        PageInfo topPageInfo = PageSessionTracker.getInstance().getCurrentPage();
        if (topPageInfo != null && topPageInfo.isTopLevel()) {
            topPageInfo.params.put("tab", tabName);
            params.put("router", topPageInfo.router);
            PageTracker.putSourceKv(PageSessionTracker.getInstance().getReferrer(topPageInfo), params);
        }

        // source_tab is the tab of this pager's previous start event; switching from "A" to "B"
        // gives "A". The key is absent on the first report.
        if (lastPageParams != null) {
            params.put("source_tab", lastPageParams.get("tab"));
        }
        if (additionMap != null) {
            params.putAll(additionMap);
        }
        Analyser.peekInstance().onEventWithParams("page_tab_start", params);
        // The map is kept so the next end report can add "tp" to it and send it again.
        lastPageParams = params;
        currentPage = position;
    }

    private HashMap<String, Object> lastPageParams;

    /**
     * Closes the tab recorded in currentPage, not the position argument, by resending the previous
     * start map. Nothing is sent when currentPage falls outside the adapter, for example after the
     * adapter shrinks.
     */
    protected void reportPageTagEnd(int position, PageInfo pageInfo) {

        if (currentPage < 0 || currentPage >= getAdapter().getCount()) {
            return;
        }

        if (lastPageParams != null) {
            // Duration since the start: a start at 1000 ms and an end at 4500 ms give tp 3500. The
            // old map is mutated in place.
            lastPageParams.put("tp", (System.currentTimeMillis() - (long) lastPageParams.get("start_timestamp")));
            Analyser.peekInstance().onEventWithParams("page_tab_end", lastPageParams);
        }
    }

}
