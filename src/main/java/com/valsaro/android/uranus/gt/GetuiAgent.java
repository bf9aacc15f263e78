/*
 * Adapts the Getui PushManager singleton to the Uranus.Agent interface through one shared
 * anonymous instance. start initializes the SDK with the application context, and the remaining
 * methods call straight into the singleton. Every method wraps its SDK call in a catch of
 * Throwable, so nothing thrown, including Errors such as a missing class, ever escapes to the
 * caller. Failures are logged only when LogConfig.debugEnabled is set.
 */
package com.valsaro.android.uranus.gt;

import android.content.Context;
import android.util.Log;

import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public class GetuiAgent {
    public static final Uranus.Agent agent = new Uranus.Agent() {

        @Override
        public void start(Context context) {
            try {
                // Passing the application context means a shorter-lived Activity or Service
                // context is never handed to the SDK.
                PushManager.getInstance().initialize(context.getApplicationContext());
                Log.d("HBUranus", "[GETUI] register");
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public void stop(Context context) {
        }

        @Override
        public void pause(Context context) {
            try {
                PushManager.getInstance().turnOffPush(context);
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public void resume(Context context) {
            try {
                PushManager.getInstance().turnOnPush(context);
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public String getRegistrationId(Context context) {
            try {
                // Yields null both when the call throws and when the SDK itself returns null, so
                // callers cannot tell the two cases apart.
                return PushManager.getInstance().getClientid(context);
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
                return null;
            }
        }

        @Override
        public void bindAlias(Context context, String alias) {
            try {
                PushManager.getInstance().bindAlias(context, alias);
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public void unbindAlias(Context context, String alias) {
            try {
                // The alias is forwarded unchecked with the flag true on every call; whatever the
                // SDK throws for it is swallowed here.
                PushManager.getInstance().unBindAlias(context, alias, true);
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public void setTag(Context context, String tag) {
            try {
                // Each call hands the SDK exactly one tag, wrapped in a one-element Tag array, and
                // uses the application context like start does.
                Tag tag1 = new Tag();
                tag1.setName(tag);
                PushManager.getInstance().setTag(context.getApplicationContext(), new Tag[]{tag1}, "");
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }
    };
}
