package com.valsaro.minebex.permission;

import com.hjq.permissions.IPermissionInterceptor;

/**
 * The app's permission interceptor, set in AppCreateModule: every request's results reach the
 * caller's callback as XXPermissions reports them.
 */
public class PermissionInterceptor implements IPermissionInterceptor {
}
