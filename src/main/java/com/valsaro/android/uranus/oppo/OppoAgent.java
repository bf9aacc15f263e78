/*
 * Adapts the HeytapPushManager SDK to Uranus.Agent through one shared anonymous instance that
 * keeps the application context and the last register id. start initializes the SDK and, if
 * HeytapPushManager.isSupportPush() returns true, registers with the credentials from OppoHelper.
 * The outcome arrives later in the callback, which either stores the id and calls
 * Uranus.switchChannel with 2, or falls back to Uranus.startDefault. A false isSupportPush() or any
 * exception in start also falls back.
 */
package com.valsaro.android.uranus.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;

public class OppoAgent {
    public static final Uranus.Agent agent = new Uranus.Agent() {

        // Set in start before register is called, so the callback can pass it to switchChannel and
        // startDefault.
        private Context appContext;
        // Set by the callback on success and cleared when onUnRegister reports code 0; it stays
        // null while registration is pending or after it fails.
        private String registerId = null;

        private final ICallBackResultService callback = new ICallBackResultService() {
            @Override
            public void onRegister(int code, String subCode) {
                // Code 0 takes the success branch: subCode carries the id, which is stored before
                // switchChannel is told about it.
                if (code == 0) {
                    registerId = subCode;
                    //保存RegisterId
                    Uranus.switchChannel(appContext, 2, registerId);
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "注册成功" + "registerId:" + subCode);
                    }
                } else {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "注册失败" + "code=" + code + ",msg=" + subCode);
                    }
                    // Any nonzero code hands pushing to the default channel; registerId keeps its
                    // old value.
                    Uranus.startDefault(appContext);
                }
            }

            @Override
            public void onUnRegister(int code) {
                if (code == 0) {
                    registerId = null;
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "注销成功" + "code=" + code);
                    }
                } else {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "注销失败" + "code=" + code);
                    }
                }
            }

            @Override
            public void onSetPushTime(int code, String subCode) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", "SetPushTime" + "code=" + code + ",result:" + subCode);
                }
            }

            @Override
            public void onGetPushStatus(int code, int status) {
                // The normal branch needs both code and status to be 0, for example code 0 with
                // status 1 logs an error; either way the result is only logged.
                if (code == 0 && (status == 0)) {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "Push状态正常" + "code=" + code + ",status=" + status);
                    }
                } else {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "Push状态错误" + "code=" + code + ",status=" + status);
                    }
                }
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                // Same rule as above: only code 0 with status 0 counts as normal, and nothing
                // beyond logging is done.
                if (code == 0 && (status == 0)) {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "通知状态正常" + "code=" + code + ",status=" + status);
                    }
                } else {
                    if (LogConfig.debugEnabled) {
                        Log.d("HBUranus", "通知状态错误" + "code=" + code + ",status=" + status);
                    }
                }
            }
        };

        @Override
        public void start(Context context) {
            try {
                appContext = context.getApplicationContext();
                // Initialization comes before both the isSupportPush() check and register, and all
                // three use the same application context.
                HeytapPushManager.init(appContext, false);
                if (HeytapPushManager.isSupportPush()) {
                    //初始化push
                    HeytapPushManager.register(appContext, OppoHelper.getAppId(context), OppoHelper.getAppKey(context), callback);
                    Log.d("HBUranus", "[OPPO] register");
                } else {
                    Log.d("HBUranus", "此设备不支持oppo推送，使用个推");
                    Uranus.startDefault(appContext);
                    Log.d("HBUranus", "[GETUI] register");
                }
            } catch (Exception e) {
                // If getApplicationContext itself threw, appContext still holds null or the value
                // from an earlier start, and that is what startDefault receives.
                e.printStackTrace();
                Uranus.startDefault(appContext);
            }
        }

        @Override
        public void stop(Context context) {
            try {
                // stop, pause and resume each make a single SDK call (unRegister, pausePush and
                // resumePush); any Throwable is only logged under debugging, and registerId is left
                // as is.
                HeytapPushManager.unRegister();
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public void pause(Context context) {
            try {
                HeytapPushManager.pausePush();
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public void resume(Context context) {
            try {
                HeytapPushManager.resumePush();
            } catch (Throwable e) {
                if (LogConfig.debugEnabled) {
                    Log.d("HBUranus", e.getMessage(), e);
                }
            }
        }

        @Override
        public String getRegistrationId(Context context) {
            // May be null before the callback succeeds or after onUnRegister reports code 0.
            return registerId;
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
}
