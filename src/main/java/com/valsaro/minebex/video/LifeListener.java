/*
 * Lifecycle callbacks forwarded one-to-one from LifeListenerFragment to its registered listener.
 */
package com.valsaro.minebex.video;

import android.os.Bundle;

/**
 * 生命周期监听
 */
public interface LifeListener {

    void onStart();

    void onActivityCreated(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

}
