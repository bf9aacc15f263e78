/*
 * Singleton that turns annotated activities and fragments into PageInfo records and reports how
 * long they are shown. The init methods choose the record by annotation: PageTag builds or reuses
 * one, TabTag derives one from the parent, ComponentTag reuses the parent's own. They store it in
 * PageInfoStore. startPage and stopPage look the record up there and ignore unregistered pages. On
 * start and stop they notify the lifecycle listener, PageSessionTracker and PageListenerRegistry,
 * and top-level pages emit page_start and page_end with duration, traffic and frame counters kept
 * in the PageInfo slots.
 */
package com.valsaro.minebex.analyse;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.annotations.ComponentTag;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.minebex.analyse.monitor.FrameRateMonitor;
import com.valsaro.minebex.analyse.superclass.AnalyseActivity;
import com.valsaro.minebex.analyse.superclass.AnalyseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single instance. Track the page attributes.
 * <p>Page start and stop time record.
 * <p>Manage the page start/stop event, and add page attributes.
 */
public class PageTracker {

    /**
     * These singletons are resolved once, when the static instance below is created.
     */
    private PageInfoStore pageInfoStore = PageInfoStore.getInstance();
    private PageListenerRegistry pageMonitor = PageListenerRegistry.getInstance();
    private PageSessionTracker pageStack = PageSessionTracker.getInstance();

    private static PageTracker instance = new PageTracker();

    /**
     * The main callback to track page event.
     */
    private PageLifeCycleListener lifeCycleListener;

    public static PageTracker getInstance() {
        return instance;
    }

    private PageTracker() {
    }

    public void setLifeCycleListener(PageLifeCycleListener pageLifeCycleListener) {
        this.lifeCycleListener = pageLifeCycleListener;
    }

    public void initActivityPage(Activity activity) {
        if (hasPageTag(activity)) {
            initPageInfo(activity);
        }
    }

    /**
     * The checks run in order, so a fragment with both PageTag and TabTag is treated as a full
     * page.
     */
    public void initFragmentPage(Fragment fragment) {
        if (hasPageTag(fragment)) {
            initPageInfo(fragment);
        } else if (hasTabTag(fragment)) {
            initChildFragment(fragment);
        } else if (hasComponentTag(fragment)) {
            restoreFragmentPage(fragment);
        }
    }

    /**
     * Requires a PageTag on the class, since the annotation is read without a null check. An
     * existing record is reused, so data already stored for this page object survives
     * re-initialisation.
     */
    private void initPageInfo(Object page) {
        PageInfo pageInfo = pageInfoStore.getPageInfo(page);
        if (pageInfo == null) {
            pageInfo = new PageInfo();
        }

        PageTag pageTag = page.getClass().getAnnotation(PageTag.class);
        pageInfo.pageName = pageTag.value();
        pageInfo.active = pageTag.source();


        try {
            if (page instanceof AnalyseActivity) {
                List<String> routers = HBRouter.getTarget(page);
                // With several routes, the one with the most slashes wins and ties go to the
                // longer string: "a/b" against "a/b/c" picks "a/b/c", and "x/yy" against "x/y"
                // picks "x/yy". Equal slash count and length keep the earlier route.
                if (routers != null && routers.size() > 0) {
                    String router = "";
                    if (routers.size() == 1) {
                        router = routers.get(0);
                    } else {
                        for (String r : routers) {
                            int rc = countSlashes(r);
                            int currentC = countSlashes(router);
                            if (rc > currentC || rc == currentC && (TextUtils.isEmpty(router) || r.length() > router.length())) {
                                router = r;
                            }
                        }
                    }
                    pageInfo.router = router;
                }
                AnalyseActivity analyseActivity = (AnalyseActivity) page;
                pageInfo.extras = (analyseActivity.getExtMapInfo());
            } else if (page instanceof AnalyseFragment) {
                AnalyseFragment af = (AnalyseFragment) page;
                Bundle bundle = af.getArguments();
                if (bundle != null) {
                    // Fragments take their route from the "analyse_target" argument; an empty
                    // value leaves any earlier router in place.
                    String router = bundle.getString("analyse_target", null);
                    if (!TextUtils.isEmpty(router)) {
                        pageInfo.router = router;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading routes or extras is only printed; id tags are still filled
            // and the record is still stored.
            e.printStackTrace();
        }
        fillIdTags(page, pageInfo, pageTag);
        pageInfoStore.putPageInfo(page, pageInfo);
    }

    /**
     * Example: "a/b/c" has length 5 and "abc" has 3, giving 2. Null or empty input gives 0.
     */
    private int countSlashes(String r) {
        if (TextUtils.isEmpty(r)) {
            return 0;
        }
        String lr = r.replace("/", "");
        return r.length() - lr.length();
    }


    /**
     * A tab fragment gets its own record built from its parent's through PageInfo(parentPage),
     * then renamed after the tab. Without a parent record nothing is stored, so later startPage
     * calls for this fragment do nothing.
     */
    public void initChildFragment(Fragment fragment) {
        PageInfo pageInfo = pageInfoStore.getPageInfo(fragment);
        if (pageInfo == null) {
            PageInfo parentPage = findParentPageInfo(fragment);
            if (parentPage == null) {
                return;
            }
            pageInfo = new PageInfo(parentPage);
        }
        setTabFromFragment(fragment, pageInfo);
        pageInfoStore.putPageInfo(fragment, pageInfo);
    }

    /**
     * The fragment is stored under the parent's PageInfo object itself, so changes made through
     * either page are shared.
     */
    public boolean restoreFragmentPage(Fragment fragment) {
        PageInfo parentPage = findParentPageInfo(fragment);
        if (parentPage == null) {
            return false;
        }
        pageInfoStore.putPageInfo(fragment, parentPage);
        return true;
    }

    /**
     * Runs only when the PageTag enables id, and reads only fields declared on the page's own
     * class, not inherited ones. Each IdTag value is stored as a string under the annotation's
     * name, so a null field becomes "null". A failed read skips just that field.
     */
    public static void fillIdTags(Object page, PageInfo pageInfo, PageTag pageTag) {
        if (pageTag.id()) {
            Field[] fields = page.getClass().getDeclaredFields();
            for (Field f : fields) {
                if (f.isAnnotationPresent(IdTag.class)) {
                    f.setAccessible(true);
                    try {
                        String fieldName = f.getAnnotation(IdTag.class).value();
                        String fieldValue = String.valueOf(f.get(page));
                        pageInfo.params.put(fieldName, fieldValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A parent fragment takes precedence over the activity. If the parent fragment has no record,
     * null is returned without falling back to the activity.
     */
    public PageInfo findParentPageInfo(Fragment fragment) {
        if (fragment.getParentFragment() != null) {
            return pageInfoStore.getPageInfo(fragment.getParentFragment());
        } else {
            if (fragment.getActivity() != null) {
                return pageInfoStore.getPageInfo(fragment.getActivity());
            }
        }
        return null;
    }

    private void setTabFromFragment(Fragment fragment, PageInfo pageInfo) {
        // The cast requires tab fragments to extend AnalyseFragment. An empty tab name gives
        // "unknow_tab".
        String tabName = ((AnalyseFragment) fragment).getTab();
        pageInfo.pageName = TextUtils.isEmpty(tabName) ? "unknow_tab" : tabName;
    }

    /**
     * Call this function when page start.
     * Store the start time.
     */
    public void startPage(Object page) {
        PageInfo pageInfo = pageInfoStore.getPageInfo(page);
        if (pageInfo == null) {
            return;
        }
        // ComponentTag pages still reach the listener and the registry, but they are not tracked
        // or timed.
        reportPageStart(pageInfo, hasPageTag(page) || hasTabTag(page));

    }

    private void reportPageStart(PageInfo pageInfo, boolean track) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onPageStart(pageInfo);
        }

        if (track) {
            // The timestamp from onPageEnter is sent as "tc" unless it is -1.
            long startTimeStamp = pageStack.onPageEnter(pageInfo);
            // The counters sampled here are baselines that reportPageStop subtracts: the frame
            // count in extraSlots[6], and bytes sent and received in slots 1 and 2.
            if (android.os.Build.VERSION.SDK_INT > 16)
                pageInfo.extraSlots[6] = FrameRateMonitor.getFrameCount();
            pageInfo.extraSlots[1] = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            pageInfo.extraSlots[2] = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            // countBefore is read before countFrame() runs, so "__count" reports the value before
            // this start. A record still at 0 sets analyseSlots[3] and stores the heap in use;
            // analyseSlots[5] counts every start.
            int countBefore = pageInfo.frameCount;
            if (pageInfo.frameCount == 0) {
                pageInfo.analyseSlots[3] = 1;
                pageInfo.analyseSlots[4] = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            }
            pageInfo.analyseSlots[5]++;
            pageInfo.countFrame();

            // Only top-level pages emit page_start; child records still update their counters.
            if (pageInfo.isTopLevel()) {
                Map<String, Object> params = pageInfo.buildMap(false);
                PageTracker.putSourceKv(PageSessionTracker.getInstance().getReferrer(pageInfo), params);
                if (startTimeStamp != -1) {
                    params.put("tc", startTimeStamp);
                }
                params.put("__count", countBefore);
                Analyser.peekInstance().onEventWithParams("page_start", params);
            }

        }

        // The registry is notified last, after the session stack has recorded the entry.
        pageMonitor.notifyPageStart(pageInfo);

    }


    public static void putSourceKv(PageInfo referer, Map<String, Object> params) {
        if (referer != null) {
            params.put("source_kv", referer.toMap());
        }
    }

    /**
     * Call this function when page stop.
     * Calculate the time span between start and stop and send the page end event.
     */
    public void stopPage(Object page) {
        PageInfo pageInfo = pageInfoStore.getPageInfo(page);
        if (pageInfo == null) {
            return;
        }
        reportPageStop(pageInfo, hasPageOrTabTag(page));

    }

    private void reportPageStop(PageInfo pageInfo, boolean track) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onPageStop(pageInfo);
        }

        // Here the registry is notified before tracking, the reverse of the order in
        // reportPageStart.
        pageMonitor.notifyPageStop(pageInfo);
        if (track) {
            // The referrer is read before onPageExit is called on the session stack.
            PageInfo refer = PageSessionTracker.getInstance().getReferrer(pageInfo);
            long timeSpan = pageStack.onPageExit(pageInfo);
            // Deltas add up across visits: 10000 bytes sent at start and 12500 at stop add 2500 to
            // analyseSlots[1].
            pageInfo.analyseSlots[0] += timeSpan;
            pageInfo.analyseSlots[1] += TrafficStats.getUidTxBytes(android.os.Process.myUid()) - pageInfo.extraSlots[1];
            pageInfo.analyseSlots[2] += TrafficStats.getUidRxBytes(android.os.Process.myUid()) - pageInfo.extraSlots[2];
            if (android.os.Build.VERSION.SDK_INT > 16)
                pageInfo.analyseSlots[6] += FrameRateMonitor.getFrameCount() - pageInfo.extraSlots[6];

            Map<String, Object> map = pageInfo.buildMap(false);
            if (pageInfo.isTopLevel()) {
                // tp is left out when onPageExit returns zero or less.
                if (timeSpan > 0) {
                    map.put("tp", timeSpan);
                }
                PageTracker.putSourceKv(refer, map);
                Analyser.peekInstance().onEventWithParams("page_end", map);
            }

        }

    }

    public void flushPage(Object page) {
        PageInfo pageInfo = pageInfoStore.getPageInfo(page);
        // Passes the stored record, possibly null, to the registry to drop its listeners.
        pageMonitor.removeListeners(pageInfo);
    }

    public void sendEvent(String eventName, Map params) {
        sendEventForPage(null, eventName, params);
    }

    /**
     * A null page means the session's current page. Page fields are added with putAll, so they
     * override caller keys of the same name. A non-null caller map is changed in place.
     */
    public void sendEventForPage(Object page, String eventName, Map params) {
        PageInfo pageInfo;
        if (page == null) {
            pageInfo = pageStack.getCurrentPage();
        } else {
            pageInfo = pageInfoStore.getPageInfo(page);
        }
        if (params == null) {
            params = new HashMap();
        }
        if (pageInfo != null) {
            params.putAll(pageInfo.toMap());
        }
        Analyser.peekInstance().trackEventWithParams(eventName, params);
    }

    /**
     * Merges like sendEventForPage, but always uses the current page and sends through
     * onEventWithParams.
     */
    public void sendGlobalEvent(String eventName, Map<String, Object> params) {
        PageInfo pg = pageStack.getCurrentPage();
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        if (pg != null) {
            params.putAll(pg.toMap());
        }
        Analyser.peekInstance().onEventWithParams(eventName, params);
    }

    /**
     * Unlike sendEventForPage, caller keys win over page fields, and "e_name" defaults to adName
     * only when the caller has not set it.
     */
    public void sendAdClick(Object page, String adName, Map params) {
        PageInfo pageInfo;
        if (page == null) {
            pageInfo = pageStack.getCurrentPage();
        } else {
            pageInfo = pageInfoStore.getPageInfo(page);
        }
        if (params == null) {
            params = new HashMap();
        }
        if (pageInfo != null) {
            Map pageMap = pageInfo.toMap();
            for (Object key : pageMap.keySet()) {
                if (!params.containsKey(key)) {
                    params.put(key, pageMap.get(key));
                }
            }
        }

        if (!params.containsKey("e_name")) {
            params.put("e_name", adName);
        }
        Analyser.peekInstance().onEventWithParams("ad_click", params);
    }


    public static boolean hasPageTag(Object page) {
        return page.getClass().isAnnotationPresent(PageTag.class);
    }

    public static boolean hasTabTag(Object page) {
        return page.getClass().isAnnotationPresent(TabTag.class);
    }

    public static boolean hasPageOrTabTag(Object page) {
        return hasPageTag(page) || hasTabTag(page);
    }

    public boolean hasComponentTag(Object page) {
        return page.getClass().isAnnotationPresent(ComponentTag.class);
    }

    /**
     * Both getters return null when the page has no record.
     */
    public String getPageName(Object page) {
        return pageInfoStore.getPageInfo(page) != null ? pageInfoStore.getPageInfo(page).getPageName() : null;
    }

    public String getPageSource(Object page) {
        return pageInfoStore.getPageInfo(page) != null ? pageInfoStore.getPageInfo(page).getSubPageName() : null;
    }
}
