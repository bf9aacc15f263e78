/*
 * A deprecated Uranus.Agent whose lifecycle, alias and tag methods all do nothing, so calls routed
 * through it have no effect.
 */
package com.valsaro.android.uranus.xg;

import android.content.Context;

import com.valsaro.android.uranus.Uranus;

@Deprecated
public class XgAgent {

    public static final Uranus.Agent AGENT = new Uranus.Agent() {
        @Override
        public void start(Context context) {
        }

        @Override
        public void stop(Context context) {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public String getRegistrationId(Context context) {
            // Callers always receive null as the registration ID from this agent and must handle
            // that case.
            return null;
        }

        @Override
        public void bindAlias(Context context, String alias) {
        }

        @Override
        public void unbindAlias(Context context, String alias) {
        }

        @Override
        public void setTag(Context context, String tags) {
        }
    };
}
