/*
 * Single-method callback that receives an item to add; RemindHelper implements it for RemindEvent.
 */
package com.valsaro.minebex.utils.remind.tools;

public interface AddFavorNotice<E> {

    void onAddFavor(E e);
}
