package com.valsaro.beifanli.base.utils;

import com.valsaro.beifanli.base.PermissionListener;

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
}
