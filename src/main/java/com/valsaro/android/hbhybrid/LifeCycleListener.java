/*
 * Registry interface for adding and removing LifeCycle callbacks of any nested type.
 */
package com.valsaro.android.hbhybrid;

public interface LifeCycleListener {

    void addListener(LifeCycle listener);

    void removeListener(LifeCycle listener);

}
