/*
 * Builds and posts a system notification from a NotificationModel. showNotificationWithImage first
 * fetches the model's image, if it has one, and posts once the fetch ends, with a null bitmap if it
 * failed; without an image it posts at once with a null bitmap. The tap action comes from createContentIntent. It
 * wraps the app launch intent in a PendingIntent, marks it as coming from a push and attaches the
 * whole model.
 */
package com.valsaro.beifanli.base.push;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.NotificationHelper;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.utils.RouterIntents;

/**
 * 生成并展示推送通知
 *
 */
public class PushNotifier {
    /**
     * Extra key under which createContentIntent stores the whole model in the launch intent.
     */
    public static final String modelKey = "uranus_push_model";
    /**
     * Boolean extra set to true in the launch intent so the opened screen can tell it came from a
     * notification tap.
     */
    public static final String clickKey = "uranus_push_click";

    /**
     * 显示消息
     */
    public static void showNotification(NotificationModel model){
        showNotificationWithImage(AppGlobals.getApplication(), model);
    }

    /**
     * 显示消息，有图片时先加载图片
     */
    public static void showNotificationWithImage(final Context context, final NotificationModel model) {
        if (model == null) {
            return;
        }
        final String img = model.mImg;
        // A null or empty URL skips loading and posts a plain notification. If the fetch fails or
        // returns something that is not a Bitmap, a plain notification is posted instead.
        if (img != null && !TextUtils.equals(img, "")) {
            ImageLoader.with(context).load(img).listener(new ImageLoaderListener() {
                @Override
                public void onLoadStarted(View view) {
                }

                @Override
                public void onLoadFailed(View view, String url, String failReason) {
                    showPlainNotification(context, model);
                }

                @Override
                public void onLoadSuccessed(View view, String url, Object result) {
                    if (result != null && result instanceof Bitmap) {
                        showNotificationWithBitmap(context, model, (Bitmap) result);
                    } else {
                        showPlainNotification(context, model);
                    }
                }
            }).fetch();
        } else {
            showPlainNotification(context, model);
        }
    }

    public static void showPlainNotification(Context context, NotificationModel model) {
        showNotificationWithBitmap(context, model, null);
    }

    public static void showNotificationWithBitmap(final Context context, NotificationModel model, Bitmap bitmap) {
        if (model == null) {
            return;
        }

        String title = model.title;
        String desc = model.desc;
        // Null title or desc becomes "" so the helper always receives non-null text.
        if (title == null) {
            title = "";
        }
        if (desc == null) {
            desc = "";
        }
        PendingIntent contentIntent = createContentIntent(model);
        // Nothing is posted without a tap action.
        if (contentIntent == null) {
            return;
        }
        String notificationTitle = title;
        String notificationMessage = desc;
        NotificationHelper helper = new NotificationHelper(context, 1);

        helper.notifyPendingWithBitmap(contentIntent, notificationTitle, context.getResources().getColor(R.color.colorAccent), notificationMessage, CommonUtils.getIconResId(), bitmap, null);
    }

    /**
     * model must not be null; it is dereferenced without a check.
     */
    public static PendingIntent createContentIntent(NotificationModel model) {
        Application application = AppGlobals.getApplication();
        Intent intent = RouterIntents.createLaunchIntent(application);
        intent.putExtra("from_push", true);
        intent.putExtra("source", model.source);
        intent.putExtra(clickKey, true);
        intent.putExtra(modelKey, model);
        // For type 1 the extras ask the launch target to open a web view on model.target titled
        // model.title. Other types carry only the common extras.
        if (model.type == NotificationModel.TYPE_OPEN_WEB) {
            intent.putExtra("aactivity", "webview");
            intent.putExtra("url", model.target);
            intent.putExtra("title", model.title);
        }
        // The request code is always 0, so launch intents that are equal under Intent.filterEquals
        // share one PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras with this model's.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                application,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        return pendingIntent;
    }
}
