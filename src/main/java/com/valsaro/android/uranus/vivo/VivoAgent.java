/*
 * Adapts the vivo PushClient to the Uranus.Agent interface. start first asks the SDK whether the
 * device supports vivo push. It falls back to Uranus.startDefault when the device is not supported
 * or when any exception is thrown. Every other operation gets the PushClient singleton from the
 * application context and makes one asynchronous call. Its listener only logs the integer state it
 * reports, treating 0 as success. The agent keeps no state of its own.
 */
package com.valsaro.android.uranus.vivo;

import android.content.Context;
import android.util.Log;

import com.valsaro.android.uranus.Uranus;
import com.valsaro.android.uranus.UranusLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoAgent {

    public static final Uranus.Agent AGENT = new Uranus.Agent() {
        @Override
        public void start(Context context) {
            // Any exception from the support check, initialize or turnOnPush is caught below and
            // sends control to the default channel instead of reaching the caller.
            try {
                boolean isSupport = PushClient.getInstance(context.getApplicationContext()).isSupport();
                if (!isSupport) {
                    Log.d("HBUranus", "此设备不支持vivo推送，使用个推");
                    Uranus.startDefault(context.getApplicationContext());
                    Log.d("HBUranus", "[GETUI] register");
                } else {
                    // initialize is called before turnOnPush, and the outcome of turning push on
                    // arrives later through the listener, not as a return value.
                    PushClient.getInstance(context.getApplicationContext()).initialize();
                    PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // 根据返回值来处理操作是否成功
                            if (state != 0) {
                                UranusLog.logInfo("打开push异常[" + state + "]");
                            } else {
                                UranusLog.logInfo("打开push成功");
                            }
                        }
                    });
                    // Logged as soon as the request is sent, before the listener reports whether
                    // turning push on succeeded.
                    Log.d("HBUranus", "[VIVO] register");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same fallback as the unsupported-device branch above.
                Uranus.startDefault(context.getApplicationContext());
            }

        }

        // stop has no logic of its own; it delegates to pause, which issues turnOffPush.
        @Override
        public void stop(Context context) {
            pause(context);
        }

        @Override
        public void pause(Context context) {
            // Requests turnOffPush; a failure is only logged, and nothing is retried or reported to
            // the caller.
            try {
                PushClient.getInstance(context.getApplicationContext()).turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state != 0) {
                            UranusLog.logInfo("关闭push异常[" + state + "]");
                        } else {
                            UranusLog.logInfo("关闭push成功");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resume(Context context) {
            // Requests turnOnPush; a non-zero state is logged with its code and otherwise
            // ignored.
            try {
                PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state != 0) {
                            UranusLog.logInfo("打开push异常[" + state + "]");
                        } else {
                            UranusLog.logInfo("打开push成功");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getRegistrationId(Context context) {
            // Unlike the other methods this call has no try/catch, so an exception from PushClient
            // propagates to the caller.
            return PushClient.getInstance(context.getApplicationContext()).getRegId();
        }

        @Override
        public void bindAlias(Context context, String alias) {
            // The alias result comes back asynchronously, so the method returns before the SDK
            // knows whether binding worked.
            try {
                PushClient.getInstance(context.getApplicationContext()).bindAlias(alias, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // 根据返回值来处理操作是否成功
                        if (state != 0) {
                            UranusLog.logInfo("设置别名异常[" + state + "]");
                        } else {
                            UranusLog.logInfo("设置别名成功");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void unbindAlias(Context context, String alias) {
            try {
                // Mirrors bindAlias through unBindAlias, with the same logging-only handling of
                // the state code.
                PushClient.getInstance(context.getApplicationContext()).unBindAlias(alias, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state != 0) {
                            UranusLog.logInfo("取消别名异常[" + state + "]");
                        } else {
                            UranusLog.logInfo("取消别名成功");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setTag(Context context, String tags) {
            try {
                // The whole tags string is passed to setTopic as one topic; it is not split into
                // several tags here.
                PushClient.getInstance(context.getApplicationContext()).setTopic(tags, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // 根据返回值类型处理相应的业务逻辑
                        if (state != 0) {
                            UranusLog.logInfo("设置标签异常[" + state + "]");
                        } else {
                            UranusLog.logInfo("设置标签成功");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
