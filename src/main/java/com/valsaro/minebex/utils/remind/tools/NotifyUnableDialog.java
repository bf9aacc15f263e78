/*
 * Tells the user that a reminder needs notifications, which are off for the app, and offers to
 * open the app's notification settings.
 */
package com.valsaro.minebex.utils.remind.tools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valsaro.minebex.base.R;

public class NotifyUnableDialog extends DialogFragment {

    public static NotifyUnableDialog newInstance() {
        return new NotifyUnableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws when the fragment is not attached, but onCreateDialog runs only
        // while it is; the null negative listener means Cancel just dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.notify_unable_message)
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .setPositiveButton(R.string.dialog_btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNotificationSettings();
                    }
                })
                .create();
    }

    private void openNotificationSettings() {
        Intent intent;
        // From Android 8.0 (API 26) the app's own notification settings page opens directly, given
        // the package name as an extra; older versions only offer the app details page, addressed
        // by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", requireContext().getPackageName(), null));
        }
        // A device may have no activity for these settings actions; startActivity then throws, and
        // the catch keeps the tap from crashing the app, so nothing opens.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
