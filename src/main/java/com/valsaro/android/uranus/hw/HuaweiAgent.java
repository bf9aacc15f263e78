/*
 * Adapts the HMS push client to Uranus.Agent. start fetches a token on a new thread, stores it in
 * the static token field and reports it to Uranus.switchChannel with 7. An ApiException during
 * that fetch sends startup to Uranus.startDefault instead. getRegistrationId only reads the field,
 * so it returns null until that thread has saved a token, and stop deletes the token on its own
 * thread.
 */
package com.valsaro.android.uranus.hw;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.valsaro.android.uranus.Uranus;

public class HuaweiAgent {
    /**
     * Written only through saveToken from the thread started in start, and read by
     * getRegistrationId.
     */
    private static volatile String token = null;

    public static final Uranus.Agent agent = new Uranus.Agent() {
        @Override
        public void start(final Context context) {
            // getToken is a synchronous call, so it runs on a fresh thread instead of the
            // caller's; each call to start creates another thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HmsInstanceId instance = HmsInstanceId.getInstance(context);
                        final String appId = AppIdHelper.getAppId(context);
                        String pushType = "HCM";
                        // This local shadows the static field; the field changes only through
                        // saveToken below.
                        String token = instance.getToken(appId, pushType);
                        Log.i("HBUranus", "[HUAWEI] register , get token = " + token);
                        // An empty or null token neither updates the field nor triggers the
                        // fallback, so getRegistrationId keeps returning its previous value.
                        if (!TextUtils.isEmpty(token)) {
                            saveToken(token);
                            Uranus.switchChannel(context, 7, token);
                        }
                    } catch (ApiException e) {
                        Log.i("HBUranus", "get token failed. " + e.getMessage());
                        // The fallback is logged as a Getui registration, matching the message
                        // OppoAgent writes around its own Uranus.startDefault call.
                        Uranus.startDefault(context);
                        Log.d("HBUranus", "[GETUI] register");
                    }
                }
            }.start();
        }

        @Override
        public void stop(final Context context) {
            // deleteToken is synchronous too, so it also runs off the caller's thread; an
            // ApiException is logged and otherwise ignored.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HmsInstanceId instance = HmsInstanceId.getInstance(context);
                        String appId = AppIdHelper.getAppId(context);
                        String pushType = "HCM";
                        instance.deleteToken(appId, pushType);
                        Log.i("HBUranus", "token deleted successfully");
                    } catch (ApiException e) {
                        Log.e("HBUranus", "deleteToken failed." + e);
                    }
                }
            }.start();
        }

        @Override
        public void pause(Context context) {
            HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.i("HBUranus", "turn off successfully");
                }
            });
        }

        @Override
        public void resume(Context context) {
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.i("HBUranus", "turn on successfully");
                }
            });
        }

        @Override
        public String getRegistrationId(Context context) {
            // Reads the saved token without waiting for start's thread, so a call made right after
            // start may return null.
            return token;
        }

        @Override
        public void bindAlias(Context context, String alias) {

        }

        @Override
        public void unbindAlias(Context context, String alias) {

        }

        @Override
        public void setTag(Context context, String tag) {

        }
    };

    static void saveToken(String token) {
        HuaweiAgent.token = token;
    }
}
