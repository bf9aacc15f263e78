/*
 * Keeps, for each PageInfo, the listeners to call when that page starts or stops, and notifies
 * them in the order they were registered. Keys are held weakly, so a page's list goes away with
 * its PageInfo, and removeListeners drops the list explicitly.
 */
package com.valsaro.minebex.analyse;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 页面事件观察者注册表
 *
 */
public class PageListenerRegistry {
    private static PageListenerRegistry INSTANCE = new PageListenerRegistry();

    public static PageListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A plain WeakHashMap with no synchronization, so all calls are expected on one thread.
     */
    Map<PageInfo, List<PageLifeCycleListener>> listenersByPage = new WeakHashMap<>();

    private PageListenerRegistry() {
    }

    /**
     * Appends with no duplicate check, so a listener added twice is called twice.
     */
    public void addListener(PageInfo page, PageLifeCycleListener listener) {
        List<PageLifeCycleListener> listeners = listenersByPage.get(page);
        if (listeners == null) {
            listeners = new LinkedList<>();
        }
        listeners.add(listener);
        listenersByPage.put(page, listeners);
    }

    public void removeListeners(PageInfo page) {
        if (page == null) {
            return;
        }
        listenersByPage.remove(page);
    }

    /**
     * A page with no registered listeners is ignored.
     */
    public void notifyPageStart(PageInfo pageInfo) {
        List<PageLifeCycleListener> listeners = listenersByPage.get(pageInfo);
        if (listeners != null) {
            for (PageLifeCycleListener listener : listeners) {
                listener.onPageStart(pageInfo);
            }
        }
    }

    public void notifyPageStop(PageInfo pageInfo) {
        List<PageLifeCycleListener> listeners = listenersByPage.get(pageInfo);
        if (listeners != null) {
            for (PageLifeCycleListener listener : listeners) {
                listener.onPageStop(pageInfo);
            }
        }
    }
}
