/*
 * Times page visits and reports sampled sessions through one process-wide tracker. onPageEnter
 * stamps a start time and either queues the page as pending or attaches it as a child of the
 * current page, and it keeps a bounded history of referrer pages. onPageExit closes that timing
 * and records the stop time, so the next enter can return the gap between pages. flush drains the
 * pending pages and, on the AnalyseRunner thread, turns them into page and FPS models that are
 * sent as a session event and an FpsInfo report. Sampling is decided once, when the singleton is
 * built.
 */
package com.valsaro.minebex.analyse;

import android.os.Build;
import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseRunner;
import com.minebex.common.analyse.Analyser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 记录页面进入/退出时间与页面树，并上报采样到的会话
 */
public class PageSessionTracker {
    /**
     * Math.random() returns a value in [0, 1), so about one process in a hundred gets sampled set
     * to true.
     */
    private static final double SAMPLE_RATE = 0.01;
    private static PageSessionTracker INSTANCE;
    /**
     * Fixed for the life of the process once the constructor has run.
     */
    private boolean sampled = false;
    /**
     * Set by pause() and cleared by resume(), which flush always calls.
     */
    private boolean paused = false;

    static {
        // Created eagerly in the static initializer, so getInstance never returns null.
        INSTANCE = new PageSessionTracker();
    }

    public static synchronized PageSessionTracker getInstance() {
        return INSTANCE;
    }

    private PageSessionTracker() {
        if (Math.random() <= SAMPLE_RATE) {
            sampled = true;
        }
    }

    /**
     * Copies the pending set into a new list and empties it, so each page is handed out by one
     * drain only. The list follows HashSet iteration order, not entry order.
     */
    public List<PageInfo> drainPendingPages() {
        List<PageInfo> pages = new ArrayList<>();
        for (PageInfo info : pendingPages) {
            pages.add(info);
        }
        pendingPages.clear();
        return pages;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void flush() {
        // Returns early only when the process is unsampled and the tracker is not paused. A paused
        // tracker still flushes, and any flush leaves it resumed.
        if (!sampled && !paused) {
            return;
        }
        resume();
        // The drain runs on the caller's thread before the post, so pages entered after this call
        // wait for the next flush.
        final List<PageInfo> drained = drainPendingPages();
        AnalyseRunner.post(new Runnable() {
            List<PageInfo> pages = drained;

            @Override
            public void run() {
                // An empty drain still posts a task, but that task sends nothing.
                if (pages != null && pages.size() > 0) {
                    List<PageInfo.PageModel> models = new ArrayList<>();
                    List<PageInfo.FpsModel> fpsModels = new ArrayList<>();
                    for (PageInfo info : pages) {
                        // Each page can yield an FPS model, a page model, both or neither; null
                        // results are skipped.
                        PageInfo.FpsModel fpsModel = info.toFpsModel();
                        if (fpsModel != null) {
                            fpsModels.add(fpsModel);
                        }
                        PageInfo.PageModel model = info.toPageModel();
                        if (model != null) {
                            models.add(model);
                        }
                    }
                    // The payload holds the page models and the VM's maximum heap size in bytes.
                    Map m = new HashMap<String, Object>();
                    m.put("sesssion", models);
                    m.put("maxmem", Runtime.getRuntime().maxMemory());
                    // report
                    Analyser.peekInstance().onEventWithParamsAndSource("session", m, "big_data_2");
                    // The FPS report is sent only on API levels above 16.
                    if (android.os.Build.VERSION.SDK_INT > 16) {
                        DelegatingXLogReporter.getInstance().report("FpsInfo", new Gson().toJson(fpsModels));
                    }
                }
            }
        });
    }

    /**
     * After this call the next onPageEnter returns NO_TIME.
     */
    public void resetLastStopTime() {
        lastStopTime = -1;
    }

    public static final int NO_TIME = -1;

    /**
     * Returns the gap since the last exit: an exit at 1000 ms and an enter at 1250 ms give 250. It
     * returns NO_TIME when no exit has been recorded since start or since resetLastStopTime.
     */
    public long onPageEnter(PageInfo info) {
        PageStat stat = new PageStat(info);
        stat.startTime = System.currentTimeMillis();
        long duration = stat.startTime - lastStopTime;
        if (lastStopTime == -1) {
            duration = NO_TIME;
        }
        // is sub page or normal page
        if (currentPage != null && TextUtils.isEmpty(info.router)) {
            // sub page
            if (info != currentPage) {
                // page without its own router is attached to the current page
                currentPage.children.add(info);
                // The parent link and the children list make the child reachable from currentPage
                // in findNode. The child is not queued in pendingPages and does not change
                // currentPage.
                info.parent = currentPage;
            } else {
                // When the current page itself re-enters without a router, it is queued again and
                // pushed onto the history as its own referrer.
                pendingPages.add(info);
                addRecentPage(currentPage, info);
            }
        } else {
            // A page with a router, or any page when none is current, becomes the new current
            // page, and the previous current page is pushed onto the history.
            pendingPages.add(info);
            addRecentPage(currentPage, info);
        }
        // The stat is held under a weak key, so it is dropped when a page that never exits is
        // collected.
        pageStats.put(info, stat);
        return duration;
    }

    private static final int MAX_RECENT_PAGES = 10;
    /**
     * Holds referrers from oldest to newest, and addRecentPage caps it at MAX_RECENT_PAGES.
     */
    private LinkedList<PageInfo> recentPages = new LinkedList<>();
    private PageInfo currentPage = null;

    /**
     * A null referrer, as on the first page, adds no history. A null content leaves currentPage
     * unchanged. An eleventh entry evicts the oldest one.
     */
    private void addRecentPage(PageInfo referrer, PageInfo content) {
        if (referrer != null) {
            recentPages.addLast(referrer);
            if (recentPages.size() > MAX_RECENT_PAGES) {
                recentPages.removeFirst();
            }
        }
        if (content != null) {
            currentPage = content;
        }
    }

    private long lastStopTime = NO_TIME;

    /**
     * Returns -1 for a page that was never entered or has already exited, because the stat is
     * removed here. An enter at 5000 ms and an exit at 7200 ms return 2200.
     */
    public long onPageExit(PageInfo info) {
        PageStat stat = pageStats.remove(info);
        if (stat == null) {
            return -1;
        }
        stat.endTime = System.currentTimeMillis();
        // Updated for child pages too, so the gap returned by the next onPageEnter is measured
        // from whichever page stopped last.
        lastStopTime = stat.endTime;
        long duration = stat.endTime - stat.startTime;
        return duration;
    }

    public boolean isSampled() {
        return sampled;
    }

    public PageInfo getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the newest referrer, or null when the history is empty.
     */
    public PageInfo getLastRecentPage() {
        PageInfo info = null;
        if (recentPages.size() > 0) {
            info = recentPages.get(recentPages.size() - 1);
        }
        return info;
    }

    private static class PageStat {
        PageStat(PageInfo info) {
            this.page = info;
        }

        PageInfo page;
        long startTime;
        long endTime;

        public boolean isInProgress() {
            // endCounter is 0 until exit, so any stat that has started but not ended counts as in
            // progress.
            return startTime > endTime;
        }

        public String getPageName() {
            return page.pageName;
        }

        public boolean isDuplicateOf(PageInfo info) {
            // Returns true when both pages share the same parent object and their pageName values
            // differ. It throws when this page's pageName is null.
            return (page.parent == info.parent) && (!page.pageName.equals(info.pageName));
        }
    }

    /**
     * A HashSet, so a page that enters twice before a flush is held once, by equals.
     */
    private Set<PageInfo> pendingPages = new HashSet<>();
    private WeakHashMap<PageInfo, PageStat> pageStats = new WeakHashMap<>();

    // track path
    public PageInfo getReferrer(PageInfo sub) {
        /*
         * if there is no recent page info, return null.
		 * if there is no current page, return null.
		 * if current page does not contain the given sub page, return null.
		 *
		 * otherwise, return the last recent page
		 */
        if (currentPage != null) {
            if (recentPages.size() > 0) {
                // findNode returns the node it found, which is sub itself, or null.
                PageInfo rootPage = findNode(currentPage, sub);
                if (rootPage != null) {
                    return recentPages.get(recentPages.size() - 1);
                }
            }
        }
        return null;
    }

    /**
     * Searches depth-first by reference through children. It returns node when it is found and
     * null otherwise, and the recursion is as deep as the child nesting.
     */
    private PageInfo findNode(PageInfo root, PageInfo node) {
        if (root == node) {
            return root;
        }

        PageInfo res = null;
        for (PageInfo child : root.children) {
            res = findNode(child, node);
            if (res != null) {
                break;
            }
        }
        return res;
    }
}
