/*
 * Adds a UI-less platform Fragment whose only job is relaying its own lifecycle events to one
 * LifeListener. Each override calls the superclass first, then forwards the event if a listener is
 * set; with none set, the events are simply ignored.
 */
package com.valsaro.minebex.video;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 获取宿主activity或fragment生命周期回调的fragment
 */
public class LifeListenerFragment extends Fragment {
        /**
         * Only one listener is held; setLifeListener replaces any previous one.
         */
        private LifeListener lifeListener;

        public void setLifeListener(LifeListener listener) {
                lifeListener = listener;
        }

        public void clearLifeListener() {
                // Drops the reference so the fragment no longer keeps the listener, or whatever it
                // refers to, reachable; later events are ignored.
                lifeListener = null;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                // The superclass call comes first because the framework requires it, and the
                // listener then sees the fragment already in the new state.
                super.onActivityCreated(savedInstanceState);
                if (lifeListener != null) {
                        lifeListener.onActivityCreated(savedInstanceState);
                }
        }

        @Override
        public void onStart() {
                super.onStart();
                if (lifeListener != null) {
                        lifeListener.onStart();
                }
        }

        @Override
        public void onResume() {
                super.onResume();
                if (lifeListener != null) {
                        lifeListener.onResume();
                }
        }

        @Override
        public void onPause() {
                super.onPause();
                if (lifeListener != null) {
                        lifeListener.onPause();
                }
        }

        @Override
        public void onStop() {
                super.onStop();
                if (lifeListener != null) {
                        lifeListener.onStop();
                }
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                if (lifeListener != null) {
                        lifeListener.onDestroyView();
                }
        }
}
