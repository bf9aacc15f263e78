/*
 * Supplies the page lifecycle listeners to notify of page events.
 */
package com.valsaro.minebex.analyse;

import java.util.List;

public interface PageListenerProvider {
    List<PageLifeCycleListener> getPageListener();
}
