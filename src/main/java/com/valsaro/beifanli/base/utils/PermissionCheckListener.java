package com.valsaro.beifanli.base.utils;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.beifanli.base.PermissionListener;

import java.util.List;

/**
 * A screen that can ask for runtime permissions on behalf of what it hosts (web actions, dialogs,
 * the video player): the listener hears execute() once granted, or showDenied()/showNeverAsk().
 */
public interface PermissionCheckListener {

    void requestPermissions(PermissionListener listener, String... permissions);

    default void checkPermissions(PermissionListener listener, String... permissions) {
        requestPermissions(listener, permissions);
    }

    default void checkPermission(PermissionListener listener, String permission) {
        requestPermissions(listener, permission);
    }

    default void requestPermission(PermissionListener listener, String permission) {
        requestPermissions(listener, permission);
    }

    /** The screens' requestPermissions: asks through XXPermissions and tells the listener the outcome. */
    static void request(Activity activity, final PermissionListener listener, String... permissions) {
        if (listener == null) {
            return;
        }
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        if (all) {
                            listener.execute();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        if (never) {
                            listener.showNeverAsk();
                        } else {
                            listener.showDenied();
                        }
                    }
                });
    }
}
