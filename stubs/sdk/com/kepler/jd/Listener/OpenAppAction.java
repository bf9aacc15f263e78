/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), which no registry serves: the status callback of
 * opening a JD page (1 loading, 0 opened in the JD app, 3 JD app not installed).
 */
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String url);
}
