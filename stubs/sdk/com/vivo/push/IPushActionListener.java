/*
 * Stand-in for the vivo push SDK (com.vivo.push), which no registry serves: a push service is not
 * rebuilt, so it is supported only on a vivo device, issues no regId and no message arrives by itself.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
