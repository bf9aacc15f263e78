/*
 * Supplies the list of components that make up a page.
 */
package com.valsaro.minebex.analyse;

import java.util.List;

public interface PageComponentsProvider {
    List<PageComponent> getPageComponents();
}
