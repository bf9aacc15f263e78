/*
 * Handles push payloads on two paths. onProcess takes a message that arrives while the app runs,
 * schedules its notification through AlarmUtils after a short delay and logs a show event.
 * handlePushIntent runs when a tapped push opens the app. It finds which vendor payload the intent
 * carries and parses it into a NotificationModel. It then replaces the raw JSON with the routing
 * extras that PushNotifier also sets, and logs a click. isPushIntent lets callers ask whether an
 * intent came from any of these paths.
 */
package com.valsaro.beifanli.base.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.common.analyse.Analyser;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.uranus.oppo.OppoHelper;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.push.IPushProcess;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.alarmmannager.alarm.AlarmUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 推送消息处理，以及推送点击 Intent 的解析和统计。
 *
 */
public class PushReceiver implements IPushProcess {

    /**
     * Intent extra holding the raw JSON of a tapped push. PushManager writes it for every push
     * type except 7 and 1, which use the Huawei and Xiaomi keys below.
     */
    public static String vivoDataKey = "vivo_data";
    public static String huaweiDataKey = "huawei_data";
    public static final String xiaomiDataKey = "xiaomi_data";

    /**
     * Boolean extra marking an in-app push opened from the message center. It carries no model,
     * only a separate push_id string extra.
     */
    public static final String appPushDataKey = "app_push_data_new";

    /**
     * onReceive and onDisplay do nothing; only onProcess acts on incoming messages.
     */
    @Override
    public void onReceive(Context context, NotificationModel model) throws Exception {
    }

    @Override
    public void onProcess(Context context, NotificationModel model) throws Exception {
        // The delay is drawn uniformly from 0 to 59,999 ms, spreading notifications over up to a
        // minute. With logging enabled it is fixed at 1,000 ms.
        long delayMillis = new Random().nextInt(1 * 60 * 1000);

        if (LogUtils.enabled) {
            delayMillis = 1 * 1000;
        }
        // Only type 1 models are scheduled and tracked; any other type is dropped here and no
        // notification results.
        if (model.type == NotificationModel.TYPE_OPEN_WEB) {
            AlarmUtils.setNotificationAlarmDelay(4, model, delayMillis, PendingIntent.FLAG_CANCEL_CURRENT);

            //用于push展示的埋点统计
            try {
                Map<String,Object> data=new HashMap<>();
                data.put("target",model.target);
                data.put("title",model.title);
                data.put("desc",model.desc);
                data.put("push_id",model.mPushId);
                Analyser.getInstance().onEventWithParams("push_show",data);
                Analyser.getInstance().flush();
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onDisplay(NotificationModel model) {

    }

    /**
     * Writes the same routing extras as PushNotifier.createContentIntent, minus the model and the
     * click flag. A vendor-tapped push therefore reaches the launch target in the same shape as a
     * locally posted one. model must not be null.
     */
    private static void putPushExtras(Intent intent, NotificationModel model) {
        intent.putExtra("from_push", true);
        intent.putExtra("source", model.source);
        if (model.type == NotificationModel.TYPE_OPEN_WEB) {
            intent.putExtra("aactivity", "webview");
            intent.putExtra("url", model.target);
            intent.putExtra("title", model.title);
        }
    }

    public void handlePushIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Branches are tried in this order: OPPO, vivo, Huawei, Xiaomi, then in-app push. An
        // intent carrying more than one payload is handled only by the first match.
        boolean isOppoPush = OppoHelper.hasPushData(intent);
        if (isOppoPush) {
            String json = intent.getStringExtra(OppoHelper.PUSH_DATA_KEY);
            NotificationModel model = null;
            try {
                Type type = new TypeToken<NotificationModel>() {
                }.getType();
                // Malformed JSON is caught and printed. A null model ends handling with no extras
                // added and no click tracked.
                model = GsonUtils.fromJsonType(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model == null) {
                return;
            }

            // Removing the raw payload means a second call with the same intent matches none of
            // the vendor branches and logs no second click.
            intent.removeExtra(OppoHelper.PUSH_DATA_KEY);
            putPushExtras(intent, model);
            trackPushClick(model, "oppo");
        } else if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(vivoDataKey))) {
            // Same parse, strip, annotate and track steps as the OPPO branch, reading the vivo key
            // and tracking channel "vivo".
            String json = intent.getStringExtra(vivoDataKey);
            NotificationModel model = null;
            try {
                Type type = new TypeToken<NotificationModel>() {
                }.getType();
                model = GsonUtils.fromJsonType(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model == null) {
                return;
            }

            intent.removeExtra(vivoDataKey);
            putPushExtras(intent, model);
            trackPushClick(model, "vivo");
        } else if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(huaweiDataKey))) {
            // The Huawei and Xiaomi branches repeat those steps with their own key and channel
            // name.
            Log.e("huawei", "推送界面打开啦");
            String json = intent.getStringExtra(huaweiDataKey);
            NotificationModel model = null;
            try {
                Type type = new TypeToken<NotificationModel>() {
                }.getType();
                model = GsonUtils.fromJsonType(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model == null) {
                return;
            }

            intent.removeExtra(huaweiDataKey);
            putPushExtras(intent, model);
            trackPushClick(model, "huawei");
        }else if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(xiaomiDataKey))) {
            Log.e("xiaomi", "推送界面打开啦");
            String json = intent.getStringExtra(xiaomiDataKey);
            NotificationModel model = null;
            try {
                Type type = new TypeToken<NotificationModel>() {
                }.getType();
                model = GsonUtils.fromJsonType(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model == null) {
                return;
            }

            intent.removeExtra(xiaomiDataKey);
            putPushExtras(intent, model);
            trackPushClick(model, "xiaomi");
        } else if (intent != null && intent.getBooleanExtra(appPushDataKey, false)) {
            Log.e("app push", "app内推送界面打开");
            Map<String, Object> params1 = new HashMap<>();
            params1.put("type", "beidian");
            String push_id = intent.getStringExtra("push_id");
            params1.put("push_id", push_id);
            PageTracker.getInstance().sendEvent(
                    "贝店下拉push_消息中心_点击", params1);
        }
    }

    /**
     * push_channel names the branch that matched in handlePushIntent, not anything read from the
     * payload. The remaining values are copied from the parsed model.
     */
    private void trackPushClick(NotificationModel model, String channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("push_channel", channel);
        params.put("target", model.target);
        params.put("title", model.title);
        params.put("desc", model.desc);
        params.put("type", model.mPushType);
        params.put("push_id", model.mPushId);
        PageTracker.getInstance().sendEvent(
                "push点击", params);
    }

    /**
     * True if the intent is marked from_push or carries any vendor payload; the appPushDataKey
     * flag alone does not count. Because handlePushIntent replaces payloads with from_push, the
     * result stays true after handling.
     */
    public static boolean isPushIntent(Intent intent) {
        return intent != null &&
                (intent.getBooleanExtra("from_push", false)
                        || !TextUtils.isEmpty(intent.getStringExtra(OppoHelper.PUSH_DATA_KEY))
                        || !TextUtils.isEmpty(intent.getStringExtra(vivoDataKey))
                        || !TextUtils.isEmpty(intent.getStringExtra(huaweiDataKey))
                        || !TextUtils.isEmpty(intent.getStringExtra(xiaomiDataKey)));
    }
}
