/*
 * Single-method callback that receives an item to remove; RemindHelper implements it for
 * RemindEvent.
 */
package com.valsaro.minebex.utils.remind.tools;

public interface DelFavorNotice<E> {

    void onDelFavor(E e);
}
