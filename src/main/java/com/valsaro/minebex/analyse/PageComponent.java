/*
 * Empty marker type for objects a page exposes as components.
 */
package com.valsaro.minebex.analyse;

public interface PageComponent {
}
