/*
 * Receives alarm broadcasts, pulls the NotificationModel stored as "notification_data" in the
 * intent's "data" bundle and hands it to one static NotificationInvoker; with no invoker set the
 * notification is dropped.
 */
package com.valsaro.minebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.minebex.model2.NotificationModel;

public class AlarmReceiver extends BroadcastReceiver {
    public static boolean sInvokerRegistered = false;
    private static NotificationInvoker sInvoker;
    private final String mTag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing bundle or extra throws inside the try and is only printed, so a malformed
        // broadcast does nothing.
        try {
            NotificationModel notification = intent.getBundleExtra("data").getParcelable("notification_data");
            if (sInvoker != null)
                sInvoker.invoke(notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface Processer {
        void process(Context context, String data);
    }

    /**
     * Only the first call stores its invoker; later calls are ignored, even with a different
     * invoker.
     */
    public static void setNotificationInvoker(NotificationInvoker invoker) {
        if (!sInvokerRegistered) {
            sInvoker = invoker;
            sInvokerRegistered = true;
        }
    }
    public interface NotificationInvoker {
        void invoke(NotificationModel model);
    }
}
