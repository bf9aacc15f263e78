/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), which no registry serves: the SDK's init callback.
 */
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
