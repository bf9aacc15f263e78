/*
 * Callbacks a host page sends to its registered listeners on show, hide and destroy.
 */
package com.valsaro.beifanli.base;

public interface HostLifeCycleListener {

    /**
     * 类似onResume
     */
    void onShow();

    /**
     * 类似onPause
     */
    void onHide();

    /**
     * 页面销毁
     */
    void onDestroy();

}
