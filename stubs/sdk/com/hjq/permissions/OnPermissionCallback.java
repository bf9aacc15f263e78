/*
 * Part of the XXPermissions replacement (com.hjq.permissions is not served): the result of a request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** granted: the permissions granted; all: whether every requested one was. */
    void onGranted(List<String> permissions, boolean all);

    /** never: a denied permission may not be asked again (the system will not show its dialog). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
