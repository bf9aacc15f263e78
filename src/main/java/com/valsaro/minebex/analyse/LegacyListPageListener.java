/*
 * Deprecated subclass of ListPageLifeCycleListener that only passes its list view to the
 * superclass constructor.
 */
package com.valsaro.minebex.analyse;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;

@Deprecated
public class LegacyListPageListener extends ListPageLifeCycleListener {

    public LegacyListPageListener(AutoLoadMoreListView viewRef) {
        super(viewRef);
    }
}
