/*
 * Registers vendor push channels with Uranus and keeps the server informed of the device's push
 * token. Each channel is an int push type (0, 1, 2, 5 or 7) that indexes two tables. One gives the
 * preference key for the stored token; the other gives the channel name sent upstream and stamped
 * on received models. Each channel's PushCallback uploads tokens it is handed. It either forwards
 * incoming messages to the PushProcessHolder processor or, for type 1 and for taps, starts the app
 * with the raw payload for PushReceiver.handlePushIntent.
 */
package com.valsaro.beifanli.base.push;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.uranus.BusinessHandlerEx;
import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;
import com.valsaro.android.uranus.oppo.OppoHelper;
import com.valsaro.android.uranus.xm.XmPushConfig;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.push.IPushProcess;
import com.valsaro.minebex.push.PushTokenRequest;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.base.utils.RouterIntents;

import java.lang.reflect.Type;

/**
 * 1.推送通道注册
 * 2.上传token
 */
public class PushManager {

    /**
     * Maps a push type to the preference key holding that channel's last successfully uploaded
     * token.
     */
    private static SparseArray<String> tokenNames; //存储token
    /**
     * Maps a push type to the channel name sent in PushTokenRequest and written to
     * NotificationModel.mPushType.
     */
    private static SparseArray<String> channelNames; //存储各个推送到的推送通道

    static {
        tokenNames = new SparseArray<>();
        tokenNames.put(0, "gt_token");
        tokenNames.put(2, "oppo_token");
        tokenNames.put(5, "vivo_token");
        tokenNames.put(7, "hw_token");
        tokenNames.put(1,"xm_token");

        //每个渠道推送上传都有对应的推送通道
        channelNames = new SparseArray<>();
        channelNames.put(0, "getui");
        channelNames.put(2, "oppo");
        channelNames.put(5, "vivo");
        channelNames.put(7, "huawei2");
        channelNames.put(1, "xiaomi");
    }

    /**
     * Blanks every stored token. uploadToken calls this before saving the new one, so at most one
     * channel's token is kept at a time.
     */
    public static void cleanAllTokens() {
        if (tokenNames == null) {
            return;
        }
        for (int i = 0; i < tokenNames.size(); i++) {
            PreferenceUtils.putSecureString(AppGlobals.getApplication(), tokenNames.valueAt(i), "");
        }
        LogUtils.info("push", "cleanAllToken");
    }

    /**
     * 注册通道
     */
    public static void initPushChannels(Application context) {
        // Builds on the "google" channel register no push handler at all.
        String channel = DeviceInfo.getChannel(AppGlobals.getApplication());
        if (TextUtils.equals("google", channel)) {
            return;
        }
        // The Getui channel is always registered. The others depend on the remote switches, and
        // each check rereads the config.
        Uranus.registerHandler(Uranus.CHANNEL_GETUI, new PushCallback(Uranus.CHANNEL_GETUI));

        //OPPO
        if (PushConfig.getSwitchSetting().isOppoEnabled()) {
            // Credentials are set before the handler is registered; a missing BuildConfig field
            // passes "" here.
            OppoHelper.setCredentials(getOppoAppKey(), getOppoAppSecret());
            Uranus.registerHandler(Uranus.CHANNEL_OPPO, new PushCallback(Uranus.CHANNEL_OPPO));
        }
        // Runs whether or not OPPO is enabled.
        LogConfig.debugEnabled = false;

        //VIVO
        if (PushConfig.getSwitchSetting().isVivoEnabled()) {
            Uranus.registerHandler(Uranus.CHANNEL_VIVO, new PushCallback(Uranus.CHANNEL_VIVO));
        }

        // 华为推送
        if (PushConfig.getSwitchSetting().isHwEnabled()) {
            Uranus.registerHandler(Uranus.CHANNEL_HUAWEI, new PushCallback(Uranus.CHANNEL_HUAWEI));
        }

        //小米推送
        if (PushConfig.getSwitchSetting().isXmEnabled()) {
            XmPushConfig.setCredentials(getXiaomiAppKey(), getXiaomiAppId());
            Uranus.registerHandler(Uranus.CHANNEL_XIAOMI, new PushCallback(Uranus.CHANNEL_XIAOMI));
        }
    }

    /**
     * 初始化推送sdk
     */
    public static void initPushSdk(Application context) {
        Uranus.start(context);

        // For the vivo channel the registration id is read and uploaded right after start; an empty
        // id uploads nothing. Other channels deliver their token through PushCallback.onSelected.
        if (Uranus.detectChannel() == Uranus.CHANNEL_VIVO) {
            uploadTokenIfNotEmpty(Uranus.CHANNEL_VIVO, Uranus.getRegistrationId(context));
        }
    }

    /**
     * 上传token
     */
    private static void uploadToken(final int pushType, final String token) {
        // request.execute returns its result synchronously, so the upload runs on the common
        // executor rather than the caller's thread.
        ThreadPools.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is uploaded even when the user has closed push; the server is told
                    // so through isAllow.
                    boolean isAllow = !PreferenceUtils.isPushClosed(AppGlobals.getApplication());
                    PushTokenRequest request = new PushTokenRequest(channelNames.get(pushType), token, isAllow);
                    request.setApiMethod("beifanli.push.token.update");
                    CommonData data = request.execute();
                    // Only a successful reply stores the token locally; on failure or exception
                    // nothing is saved.
                    if (data.success) {
                        LogUtils.info(pushType + "push", "上报成功");
                        // Example: with oppo_token stored and a type 5 upload succeeding,
                        // oppo_token becomes "" and vivo_token holds the new token.
                        cleanAllTokens();
                        PreferenceUtils.putSecureString(AppGlobals.getApplication(), tokenNames.get(pushType), token);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    private static void uploadTokenIfNotEmpty(final int pushType, final String token) {
        if (!TextUtils.isEmpty(token)) {
            uploadToken(pushType, token);
        }
    }

    //获取token
    public static String getToken(int pushType) {
        // An unmapped push type yields a null key.
        return PreferenceUtils.getString(AppGlobals.getApplication(), tokenNames.get(pushType));
    }

    //资源释放
    public static void clearTokenNames() {
        // After this both tables are null, and cleanAllTokens returns without doing anything.
        if (tokenNames != null) {
            tokenNames.clear();
            tokenNames = null;
        }
        if (channelNames != null) {
            channelNames.clear();
            channelNames = null;
        }
    }

    /**
     * Reading by reflection lets this class compile without that BuildConfig. Any failure, such as
     * a missing class or field or a non-String value, is printed and "" is returned.
     */
    public static String getXiaomiAppId() {
        String result = "";
        try {
            Class<?> clazz = Class.forName("com.valsaro.beifanli.BuildConfig");
            java.lang.reflect.Field field = clazz.getField("BD_XM_APP_ID");
            result = (String) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same reflective lookup for BD_XM_APP_KEY, also returning "" on any failure.
     */
    public static String getXiaomiAppKey() {
        String result = "";
        try {
            Class<?> clazz = Class.forName("com.valsaro.beifanli.BuildConfig");
            java.lang.reflect.Field field = clazz.getField("BD_XM_APP_KEY");
            result = (String) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same reflective lookup for BS_OPPO_APP_KEY, also returning "" on any failure.
     */
    public static String getOppoAppKey() {
        String result = "";
        try {
            Class<?> clazz = Class.forName("com.valsaro.beifanli.BuildConfig");
            java.lang.reflect.Field field = clazz.getField("BS_OPPO_APP_KEY");
            result = (String) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same reflective lookup for BS_OPPO_APP_SECRET, also returning "" on any failure.
     */
    public static String getOppoAppSecret() {
        String result = "";
        try {
            Class<?> clazz = Class.forName("com.valsaro.beifanli.BuildConfig");
            java.lang.reflect.Field field = clazz.getField("BS_OPPO_APP_SECRET");
            result = (String) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * One handler per registered push type. The type decides the channel name, the token key and
     * which intent extra carries tapped payloads.
     */
    private static class PushCallback implements BusinessHandlerEx {

        private int pushType;

        public PushCallback(int pushType) {
            this.pushType = pushType;
        }

        @Override
        public void onReceive(final String json) {
            try {
                // Type 1 messages are never parsed here. onReceiveEx starts the app with the raw
                // JSON instead of passing a model to the processor.
                if (1 == pushType) {
                    onReceiveEx(json);
                    return;
                }

                Type type = new TypeToken<NotificationModel>() {
                }.getType();
                NotificationModel model = GsonUtils.fromJsonType(json, type);
                if (model == null) {
                    return;
                }

                // Stamps the channel name on the model; for example, type 7 gives "huawei2".
                model.mPushType = channelNames.get(pushType);

                // A processor must already be set on PushProcessHolder. Any error, including a
                // missing processor or bad JSON, is caught as Throwable and only its message is
                // logged.
                IPushProcess process = PushProcessHolder.getPushProcess();
                process.onProcess(AppGlobals.getApplication(), model);

            } catch (Throwable e) {
                LogUtils.info(pushType + "push", e.getMessage());
            }
        }

        @Override
        public void onSelected(String token) {
            LogUtils.info(pushType + "push", pushType + "push handleToken: " + token);

            // Empty tokens are ignored.
            uploadTokenIfNotEmpty(pushType, token);

        }

        @Override
        public void onReceiveEx(String s) {
            LogUtils.info(pushType + "push", "click push content: " + s);

            //通过扩展字段拉起应用以便页面跳转
            Intent intent = RouterIntents.createLaunchIntent(AppGlobals.getApplication());
            // Types 7 and 1 use their own keys. Every other type, including 0 and 2, uses the vivo
            // key, so handlePushIntent tracks those taps as "vivo".
            if (7 == pushType) {
                intent.putExtra(PushReceiver.huaweiDataKey, s);
            } else if (1 == pushType) {
                intent.putExtra(PushReceiver.xiaomiDataKey, s);
            } else {
                intent.putExtra(PushReceiver.vivoDataKey, s);
            }
            intent.putExtra("from_push", true);
            // NEW_TASK is required because the start comes from the Application context, not an
            // activity. CLEAR_TOP closes activities above the target if it is already in the task.
            // from_push makes PushReceiver.isPushIntent return true.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppGlobals.getApplication().startActivity(intent);
        }
    }
}
