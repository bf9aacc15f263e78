/*
 * Binds a page object to its PageInfo by storing the page's components against it and registering
 * lifecycle listeners for it. Each of the two steps first asks the page through a provider
 * interface. It falls back to reflecting over the page class's own declared fields only when the
 * page lacks that interface or returns null. The reflection path wraps AutoLoadMoreListView fields
 * in ListPageLifeCycleListener and PullToRefreshRecyclerView fields in
 * LegacyRecyclerExposureTracker before registering them.
 */
package com.valsaro.minebex.analyse;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 加载页面元素信息
 *
 */
public class PageBinder {
    /**
     * The registry appends listeners, so binding the same page twice registers each listener
     * twice.
     */
    public static void bindPage(Object page) {
        PageInfo info = PageInfoStore.getInstance().getPageInfo(page);
        bindPageTargets(page, info);
        bindListeners(page, info);
    }

    private static void bindPageTargets(Object page, PageInfo info) {
        if (!bindFromProvider(page, info)) {
            bindComponentFields(page, info);
        }
    }

    /**
     * Returns true whenever the provider gives a non-null list, even an empty one, and that also
     * suppresses the field scan.
     */
    private static boolean bindFromProvider(Object page, PageInfo target) {
        boolean find = false;
        if (page instanceof PageComponentsProvider) {
            List<PageComponent> components = ((PageComponentsProvider) page).getPageComponents();
            if (components != null) {
                PageInfoStore.getInstance().storePageInfos(components, target);
                find = true;
            }
        }
        return find;
    }

    private static void bindComponentFields(Object page, PageInfo info) {
        Class<? extends Object> clazz = page.getClass();
        // getDeclaredFields covers only the page's own class, so component fields declared in
        // superclasses are not found.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (PageComponent.class.isAssignableFrom(field.getType())) {
                // Needed to read private fields. Without it field.get throws for them.
                field.setAccessible(true);
                try {
                    Object component = field.get(page);
                    if (component != null) {
                        PageInfoStore.getInstance().storePageInfo(component, info);
                    }
                } catch (Exception e) {
                    // A failure on one field is printed and skipped, and the remaining fields are
                    // still bound.
                    e.printStackTrace();
                }
            }
        }

    }

    private static void bindListeners(Object page, PageInfo info) {
        if (!bindListenerProvider(page, info)) {
            bindListViewFields(page, info);
        }
    }

    /**
     * Same rule as bindFromProvider: a non-null list, even an empty one, stops the fallback scan
     * of list-view fields.
     */
    private static boolean bindListenerProvider(Object page, PageInfo info) {
        boolean find = false;
        if (page instanceof PageListenerProvider) {
            List<PageLifeCycleListener> list = ((PageListenerProvider) page).getPageListener();
            if (list != null) {
                for (PageLifeCycleListener l : list) {
                    PageListenerRegistry.getInstance().addListener(info, l);
                }
                find = true;
            }
        }
        return find;
    }

    private static void bindListViewFields(Object page, PageInfo info) {
        Class<? extends Object> clazz = page.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // The two type checks run independently for each field, and a field whose value is
            // null registers nothing.
            if (AutoLoadMoreListView.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                try {
                    AutoLoadMoreListView listView = (AutoLoadMoreListView) field.get(page);
                    if (listView != null) {
                        PageListenerRegistry.getInstance().addListener(info, new ListPageLifeCycleListener(listView));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (PullToRefreshRecyclerView.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                try {
                    PullToRefreshRecyclerView listView = (PullToRefreshRecyclerView) field.get(page);
                    if (listView != null) {
                        PageListenerRegistry.getInstance().addListener(info, new LegacyRecyclerExposureTracker(listView));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
