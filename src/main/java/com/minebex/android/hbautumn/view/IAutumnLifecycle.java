/*
 * An Autumn engine or view that follows its screen's lifecycle (AutumnEngine passes each call on to the
 * views its templates made).
 */
package com.minebex.android.hbautumn.view;

public interface IAutumnLifecycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
