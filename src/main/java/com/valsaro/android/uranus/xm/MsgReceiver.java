/*
 * Receives Xiaomi MiPush callbacks for the Uranus library. Pass-through messages, arrivals and
 * command results are only logged, and only when debugging is on. A notification click forwards
 * the message content to Uranus.notifyHandler, and a successful register result hands the regId to
 * Uranus.switchChannel. When the SDK asks for runtime permissions, it launches PermissionActivity,
 * which requests them and starts XmAgent again once they are granted.
 */
package com.valsaro.android.uranus.xm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MsgReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        // A null message is ignored after the superclass has run, so nothing is logged or
        // forwarded.
        if (miPushMessage == null) {
            return;
        }
        if (LogConfig.debugEnabled) {
            Log.d("HBUranus", "[XIAOMI] onReceivePassThroughMessage is called. " + miPushMessage.toString());
            Log.d("HBUranus", "[XIAOMI] onReceivePassThroughMessage msg: " + miPushMessage.getContent());
            Log.d("HBUranus", "[XIAOMI] onReceivePassThroughMessage topic: " + miPushMessage.getTopic());
            Log.d("HBUranus", "[XIAOMI] onReceivePassThroughMessage alias: " + miPushMessage.getAlias());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        if (LogConfig.debugEnabled) {
            Log.d("HBUranus", "[XIAOMI] onNotificationMessageClicked is called. " + miPushMessage);
        }
        // Only the content string reaches the handler, together with the fixed value 1; topic and
        // alias are not passed on.
        Uranus.notifyHandler(1, miPushMessage.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        // There is no null check here, but string concatenation prints "null" for a missing
        // message instead of throwing.
        if (LogConfig.debugEnabled) {
            Log.d("HBUranus", "[XIAOMI] onNotificationMessageArrived is called. " + miPushMessage);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {
        super.onReceiveRegisterResult(context, cmdMessage);
        if (cmdMessage == null) {
            return;
        }
        if (LogConfig.debugEnabled) {
            Log.d("HBUranus", "[XIAOMI] onReceiveRegisterResult is called. " + cmdMessage.toString());
        }
        String command = cmdMessage.getCommand();
        List<String> arguments = cmdMessage.getCommandArguments();
        // The regId is the first command argument; an empty or missing argument list yields null.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a successful register command (result code 0) switches the channel; failures
            // and other commands get nothing beyond the debug log.
            if (cmdMessage.getResultCode() == 0) {
                Log.d("HBUranus", "[XIAOMI] onReceiveRegisterResult cid: " + cmdArg);
                Uranus.switchChannel(context, 1, cmdArg);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        if (cmdMessage == null) {
            return;
        }
        if (LogConfig.debugEnabled) {
            Log.d("HBUranus", "[XIAOMI] onCommandResult called. " + cmdMessage.toString());
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // Runtime permissions exist only from Android 6.0 (M) and apply when the app targets M or
        // later, so older devices or older targets skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // NEW_TASK is required because a receiver context is not an Activity;
            // EXCLUDE_FROM_RECENTS keeps the permission screen out of the recent apps list.
            intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            context.startActivity(intent);
        }
    }
}
