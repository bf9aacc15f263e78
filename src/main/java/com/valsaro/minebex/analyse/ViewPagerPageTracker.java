/*
 * Forwards page lifecycle calls to a ViewPagerAnalyzer, reporting tag start or end for the pager's
 * current item. Each callback stores the PageInfo before running its reporter, because the
 * runnables read currentPage when they run. A null pager, or any exception thrown while reporting,
 * is silently ignored.
 */
package com.valsaro.minebex.analyse;

public class ViewPagerPageTracker implements PageLifeCycleListener {

    private PageInfo currentPage;

    private final Runnable startReporter;
    private final Runnable stopReporter;

    public ViewPagerPageTracker(final ViewPagerAnalyzer pager) {
        startReporter = new Runnable() {
            @Override
            public void run() {
                try {
                    if (pager != null) {
                        pager.reportPageTagStart(pager.getCurrentItem(), currentPage);
                    }
                } catch (Exception ignore) {
                }
            }
        };

        stopReporter = new Runnable() {
            @Override
            public void run() {
                try {
                    if (pager != null) {
                        pager.reportPageTagEnd(pager.getCurrentItem(), currentPage);
                    }
                } catch (Exception ignore) {
                }
            }
        };
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
        this.currentPage = pageInfo;
        startReporter.run();
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        this.currentPage = pageInfo;
        stopReporter.run();
    }

}
