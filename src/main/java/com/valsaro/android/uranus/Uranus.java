/*
 * Routes push-service calls to one Agent per channel id and delivers incoming data to
 * BusinessHandler callbacks. Each public operation takes the application context, resolves the
 * active channel with detectChannel and forwards the call to that channel's agent. The chosen
 * channel is shared static state. Once startChannel has set currentChannel, detectChannel returns
 * it. Otherwise detectChannel picks a vendor channel only when the ROM type matches and a handler
 * for that channel is registered, so registerHandler calls should come before start. Every handler
 * callback is posted to one background HandlerThread, so callbacks run one at a time, off the
 * caller's thread, and their exceptions are swallowed.
 */
package com.valsaro.android.uranus;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Uranus {
    public static final int CHANNEL_UNKNOWN = -1;
    public static final int CHANNEL_GETUI = 0;
    public static final int CHANNEL_XIAOMI = 1;
    public static final int CHANNEL_OPPO = 2;
    public static final int CHANNEL_HUAWEI = 7;
    /**
     * 已弃用
     */
    @Deprecated
    public static final int CHANNEL_XINGE = 4;
    public static final int CHANNEL_VIVO = 5;

    /**
     * Channel chosen by startChannel; -1 means none yet, which makes detectChannel fall back to
     * ROM detection.
     */
    private static int currentChannel = -1;

    /**
     * 所有渠道的集合，应包含所有需要注册的渠道
     */
    private static final List<Integer> CHANNELS = Collections.unmodifiableList(Arrays.asList(
            CHANNEL_GETUI, CHANNEL_XIAOMI, CHANNEL_OPPO, CHANNEL_HUAWEI, CHANNEL_XINGE, CHANNEL_VIVO));

    private static final SparseArray<String> CHANNEL_NAMES = new SparseArray<String>();

    static {
        CHANNEL_NAMES.put(CHANNEL_UNKNOWN, "unkown");
        CHANNEL_NAMES.put(CHANNEL_GETUI, "getui");
        CHANNEL_NAMES.put(CHANNEL_XIAOMI, "xiaomi");
        CHANNEL_NAMES.put(CHANNEL_OPPO, "oppo");
        CHANNEL_NAMES.put(CHANNEL_HUAWEI, "huawei");
        CHANNEL_NAMES.put(CHANNEL_XINGE, "xinge_new");  //已弃用通道
        CHANNEL_NAMES.put(CHANNEL_VIVO, "vivo");
    }

    /**
     * Per-channel push client that the public Uranus methods forward to after resolving the
     * channel.
     */
    public interface Agent {
        void start(Context context);

        void stop(Context context);

        void pause(Context context);

        void resume(Context context);

        String getRegistrationId(Context context);

        void bindAlias(Context context, String alias);

        void unbindAlias(Context context, String alias);

        void setTag(Context context, String tag);
    }

    /**
     * One agent per channel in CHANNELS; SparseArray.get returns null for any other id, so every
     * forwarding method below needs a channel from this set.
     */
    private static final SparseArray<Agent> AGENTS = new SparseArray<Agent>();

    static {
        AGENTS.put(CHANNEL_GETUI, com.valsaro.android.uranus.gt.GetuiAgent.agent);
        AGENTS.put(CHANNEL_XIAOMI, com.valsaro.android.uranus.xm.XmAgent.AGENT);
        AGENTS.put(CHANNEL_OPPO, com.valsaro.android.uranus.oppo.OppoAgent.agent);
        AGENTS.put(CHANNEL_HUAWEI, com.valsaro.android.uranus.hw.HuaweiAgent.agent);
        AGENTS.put(CHANNEL_XINGE, com.valsaro.android.uranus.xg.XgAgent.AGENT);
        AGENTS.put(CHANNEL_VIVO, com.valsaro.android.uranus.vivo.VivoAgent.AGENT);
    }

    /**
     * Handlers by channel, filled only by registerHandler; a key's presence is what lets
     * detectChannel choose a vendor channel and lets switchChannel and the notify methods act.
     */
    private static final SparseArray<BusinessHandler> HANDLERS = new SparseArray<BusinessHandler>();

    private static final HandlerThread daemonThread = new HandlerThread("uranus-daemon-thread");
    private static final Handler handler;

    static {
        // The thread must be running before getLooper is called, since getLooper only yields a
        // looper for a started thread; all posted callbacks then run serially on it.
        daemonThread.start();
        handler = new Handler(daemonThread.getLooper());
    }


    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Log.d(LogConfig.TAG, "[Uranus] started!");
        // Clearing the cached choice makes detectChannel rerun ROM detection instead of returning
        // the previous channel, so a restart can pick a newly registered vendor channel.
        currentChannel = -1;
        startChannel(context.getApplicationContext(), detectChannel());
    }

    public static void stop(Context context) {
        if (context == null) {
            return;
        }
        stopChannel(context.getApplicationContext(), detectChannel());
    }

    public static boolean isPlatformRegistered(int channel) {
        // True only when a handler was registered for this channel; HANDLERS is never null, so the
        // first test always passes.
        return HANDLERS != null && HANDLERS.size() != 0 && HANDLERS.indexOfKey(channel) >= 0;
    }

    /**
     * Forces the Getui channel regardless of ROM, and unlike start passes context through as
     * given, without a null check.
     */
    public static void startDefault(Context context) {
        startChannel(context, Uranus.CHANNEL_GETUI);
    }

    /**
     * Records the channel before starting its agent, so later stop, pause, alias and tag calls
     * reach this same channel through detectChannel.
     */
    public static void startChannel(Context context, int channel) {
        if (LogConfig.debugEnabled) {
            Log.d(LogConfig.TAG, "[Uranus] started:" + currentChannelName());
        }
        Uranus.currentChannel = channel;
        AGENTS.get(channel).start(context);
    }

    private static void stopChannel(Context context, int channel) {
        AGENTS.get(channel).stop(context);
    }

    public static void pause(Context context) {
        if (context == null) {
            return;
        }
        pauseChannel(context.getApplicationContext(), detectChannel());
    }

    private static void pauseChannel(Context context, int channel) {
        AGENTS.get(channel).pause(context);
    }

    public static void resume(Context context) {
        if (context == null) {
            return;
        }
        resumeChannel(context.getApplicationContext(), detectChannel());
    }

    private static void resumeChannel(Context context, int channel) {
        AGENTS.get(channel).resume(context);
    }

    public static String getRegistrationId(Context context) {
        if (context == null) {
            return null;
        }
        return getRegistrationIdForChannel(context.getApplicationContext(), detectChannel());
    }

    private static String getRegistrationIdForChannel(Context context, int channel) {
        return AGENTS.get(channel).getRegistrationId(context);
    }

    /**
     * Returns the channel set by startChannel if any; otherwise the result is computed on each
     * call and not stored. Example: on a ROM detected as 2 with handlers registered only for 4,
     * OPPO fails its registration test and the result is 4; with no handlers at all it is 0.
     */
    public static int detectChannel() {
        if (currentChannel >= 0) {
            return currentChannel;
        }
        // RomDetector returns values equal to the channel constants (1, 2, 7, 5, or 4 as its
        // fallback), so they compare directly.
        int romType = RomDetector.detectRomType();
        if (romType == CHANNEL_XIAOMI && isPlatformRegistered(CHANNEL_XIAOMI)) {
            return CHANNEL_XIAOMI;
        } else if (romType == CHANNEL_OPPO && isPlatformRegistered(CHANNEL_OPPO)) {
            return CHANNEL_OPPO;
        } else if (romType == CHANNEL_HUAWEI && isPlatformRegistered(CHANNEL_HUAWEI)) {
            return CHANNEL_HUAWEI;
        } else if (romType == CHANNEL_VIVO && isPlatformRegistered(CHANNEL_VIVO)) {
            return CHANNEL_VIVO;
        } else if (isPlatformRegistered(CHANNEL_XINGE)) {
            return CHANNEL_XINGE;
        }
        return CHANNEL_GETUI;
    }

    public static String currentChannelName() {
        return getChannelName(detectChannel());
    }

    /**
     * Ids missing from CHANNEL_NAMES yield the same "unkown" name as CHANNEL_UNKNOWN.
     */
    public static String getChannelName(int channel) {
        String name = CHANNEL_NAMES.get(channel);
        return name == null ? "unkown" : name;
    }

    public static void bindAlias(Context context, String alias) {
        // Null or empty aliases are dropped silently, so the agent never sees them; unbindAlias
        // and setTag apply the same rule.
        if (context == null || TextUtils.isEmpty(alias)) {
            return;
        }
        bindAliasChannel(context.getApplicationContext(), alias, detectChannel());
    }

    private static void bindAliasChannel(Context context, String alias, int channel) {
        AGENTS.get(channel).bindAlias(context, alias);
    }

    /**
     * 在当前通道上解绑 alias
     */
    public static void unbindAlias(Context context, String alias) {
        if (context == null || TextUtils.isEmpty(alias)) {
            return;
        }
        unbindAliasChannel(context.getApplicationContext(), alias, detectChannel());
    }

    private static void unbindAliasChannel(Context context, String alias, int channel) {
        AGENTS.get(channel).unbindAlias(context, alias);
    }

    public static void setTag(Context context, String tag) {
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        setTagChannel(context.getApplicationContext(), tag, detectChannel());
    }

    private static void setTagChannel(Context context, String tag, int channel) {
        AGENTS.get(channel).setTag(context, tag);
    }

    /**
     * 注册推送厂商消息处理器
     *
     * @param platform 推送厂商
     * @param handler  业务 handler
     */
    public static void registerHandler(int platform, BusinessHandler handler) {
        // Ids outside CHANNELS, such as CHANNEL_UNKNOWN, and null handlers are ignored without
        // error.
        if (!CHANNELS.contains(platform)) {
            return;
        }
        if (handler == null) {
            return;
        }
        // Registering again for the same platform replaces the earlier handler.
        HANDLERS.put(platform, handler);
    }

    /**
     * Delivers data to onReceiveEx only when the registered handler implements BusinessHandlerEx;
     * plain handlers get nothing, not even a fallback to onReceive.
     */
    public static void notifyHandlerEx(int channel, String data) {
        if (HANDLERS.indexOfKey(channel) < 0) {
            return;
        }
        final BusinessHandler businessHandler = HANDLERS.get(channel);
        if (businessHandler instanceof BusinessHandlerEx) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((BusinessHandlerEx) businessHandler).onReceiveEx(data);
                    } catch (Throwable e) {
                        // Handler exceptions never reach the daemon looper; they are logged only
                        // when debugging is on and are otherwise dropped.
                        if (LogConfig.debugEnabled) {
                            Log.d(LogConfig.TAG, e.getMessage(), e);
                        }
                    }
                }
            });
        }
    }


    /**
     * Looks up the handler on the calling thread and runs onReceive later on the daemon thread, so
     * this returns before the handler finishes.
     */
    public static void notifyHandler(int channel, String data) {
        if (HANDLERS.indexOfKey(channel) < 0) {
            return;
        }
        final BusinessHandler businessHandler = HANDLERS.get(channel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    businessHandler.onReceive(data);
                } catch (Throwable e) {
                    if (LogConfig.debugEnabled) {
                        Log.d(LogConfig.TAG, e.getMessage(), e);
                    }
                }
            }
        });
    }


    /**
     * 切换 push 通道
     *
     * @param platform 推送厂商 id 详见 {@link Uranus}
     * @param content  切换推送厂商时需要生效的 push 参数
     */
    public static void switchChannel(Context context, int platform, String content) {
        // 若指定了渠道特有的 handler
        if (HANDLERS.indexOfKey(platform) < 0) {
            return;
        }
        //停止其他所有通道的消息接收
        for (int channel : CHANNELS) {
            if (platform != channel) {
                Agent agent = AGENTS.get(channel);
                if (agent != null) {
                    agent.stop(context);
                }
            }
        }
        // onSelected receives content on the daemon thread only after the other agents have been
        // stopped.
        final BusinessHandler businessHandler = HANDLERS.get(platform);
        final String data = content;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    businessHandler.onSelected(data);
                } catch (Throwable e) {
                    if (LogConfig.debugEnabled) {
                        Log.d(LogConfig.TAG, e.getMessage(), e);
                    }
                }
            }
        });
    }
}
