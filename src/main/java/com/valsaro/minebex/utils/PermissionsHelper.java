/*
 * Shows a non-cancelable permission dialog whose title is the given string resource. One button
 * opens the system app-management settings, and the cancel button can finish the activity. The two
 * shorter overloads pass finish=false and a null callback.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.minebex.android.hbview.dialog.HBAlertDialog;

public class PermissionsHelper {
    public interface NegativeCallBack {
        void onGoToSettings();//前往设置
        void onCancel();//用户直接取消
    }

    public static void showPermissionDialog(Activity context, int permissionString) {
        showPermissionDialogWithFinish(context, permissionString, false);
    }

    public static void showPermissionDialogWithFinish(final Activity context, int permissionString, boolean finish) {
        showPermissionDialogWithCallback(context, permissionString, finish, null);
    }

    /**
     * Does nothing for a null activity. setCancelable3(false) means the dialog cannot be dismissed
     * by cancelling, so the user has to choose one of the buttons.
     */
    public static void showPermissionDialogWithCallback(final Activity context, int permissionString, final boolean finish, final NegativeCallBack callback) {
        if (context == null) {
            return;
        }
        new HBAlertDialog.Builder(context)
                .setMessage2("权限申请")
                .setCancelable3(false)
                .setTitleResource(permissionString)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Action string of the system screen that lists installed applications;
                        // the callback runs after that activity is started.
                        Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        context.startActivity(intent);
                        if(callback != null) {
                            callback.onGoToSettings();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is finished before onCancel runs, so the callback should
                        // not rely on it staying alive.
                        if(finish) {
                            context.finish();
                        }
                        if(callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }
}
