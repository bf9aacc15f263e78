/*
 * Adapts the Xiaomi MiPushClient to the Uranus.Agent interface. start registers with the app ID
 * and key held in XmPushConfig, but only from the app's main process, so other processes of the
 * same app do not register again. Every SDK call is wrapped in a catch of Throwable, so errors are
 * swallowed and logged only when debugging is enabled.
 */
package com.valsaro.android.uranus.xm;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class XmAgent {

    public static final Uranus.Agent AGENT = new Uranus.Agent() {
        @Override
        public void start(Context context) {
            if (isMainProcess(context)) {
                try {
                    // XmPushConfig.setCredentials must be called before start, or the fields'
                    // initial values are sent.
                    MiPushClient.registerPush(context, XmPushConfig.getAppId(), XmPushConfig.getAppKey());
                    Log.d("HBUranus", "[XIAOMI] register");
                } catch (Throwable t) {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", t.getMessage(), t);
                    }
                }
            }
        }

        @Override
        public void stop(Context context) {
            try {
                // Catching Throwable rather than Exception also covers linkage errors such as
                // NoClassDefFoundError when the SDK classes are absent.
                MiPushClient.unregisterPush(context);
            } catch (Throwable t) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", t.getMessage(), t);
                }
            }
        }

        @Override
        public void pause(Context context) {
            try {
                MiPushClient.pausePush(context, null);
            } catch (Throwable t) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", t.getMessage(), t);
                }
            }
        }

        @Override
        public void resume(Context context) {
            try {
                MiPushClient.resumePush(context, null);
            } catch (Throwable t) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", t.getMessage(), t);
                }
            }
        }

        @Override
        public String getRegistrationId(Context context) {
            try {
                // Returns null instead of throwing when the SDK call fails.
                return MiPushClient.getRegId(context);
            } catch (Throwable t) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", t.getMessage(), t);
                }
                return null;
            }
        }

        @Override
        public void bindAlias(Context context, String alias) {
            try {
                // Nothing is returned to the caller; an error thrown by the call is only logged
                // when debugging is enabled.
                MiPushClient.setAlias(context, alias, null);
            } catch (Throwable t) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", t.getMessage(), t);
                }
            }
        }

        @Override
        public void unbindAlias(Context context, String alias) {
            try {
                MiPushClient.unsetAlias(context, alias, null);
            } catch (Throwable t) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", t.getMessage(), t);
                }
            }
        }

        // setTag is empty for this channel, so tags are silently dropped.
        @Override
        public void setTag(Context context, String tags) {

        }
    };

    // True when running in the app's main process, or when the process list is unavailable
    private static boolean isMainProcess(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = actManager.getRunningAppProcesses();
        if (procInfos == null || procInfos.isEmpty()) {
            return true;
        }
        String packageName = context.getPackageName();
        int currentPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            // Both fields must match: the pid finds the current process, and it counts as main
            // only if its name equals the package name, since other processes of the app run under
            // different names.
            if (procInfo.pid == currentPid && packageName.equals(procInfo.processName)) {
                return true;
            }
        }
        // Reached when the current process is listed under a different name, or is not listed at
        // all.
        return false;
    }
}
