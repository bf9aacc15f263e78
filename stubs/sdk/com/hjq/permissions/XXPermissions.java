/*
 * A small working replacement for XXPermissions (com.hjq.permissions), which no registry serves:
 * with(...).permission(...).request(callback) checks the permissions with Android's own calls and
 * asks the system for the missing ones through a headless fragment, then reports the granted ones
 * to onGranted and the denied ones to onDenied (never = the system will no longer ask), passing
 * both through the interceptor set with setInterceptor.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static final IPermissionInterceptor DEFAULT_INTERCEPTOR = new IPermissionInterceptor() {
    };
    private static IPermissionInterceptor sInterceptor = DEFAULT_INTERCEPTOR;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        sInterceptor = interceptor == null ? DEFAULT_INTERCEPTOR : interceptor;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(androidx.fragment.app.Fragment fragment) {
        return new XXPermissions(fragment.getActivity());
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (name != null && !permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    public static boolean isGranted(Context context, String... names) {
        return denied(context, Arrays.asList(names)).isEmpty();
    }

    /**
     * Every name goes through the one runtime request made by RequestFragment in this stub,
     * whereas XXPermissions sends special permissions such as SYSTEM_ALERT_WINDOW to their system
     * settings pages instead of the runtime dialog.
     */
    public void request(OnPermissionCallback callback) {
        Activity activity = findActivity(context);
        List<String> requested = new ArrayList<>(permissions);
        if (context == null || denied(context, requested).isEmpty() || activity == null || activity.isFinishing()) {
            deliver(activity, context, requested, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requested = requested;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    static void deliver(Activity activity, Context context, List<String> requested, OnPermissionCallback callback) {
        List<String> denied = context == null ? new ArrayList<>(requested) : denied(context, requested);
        List<String> granted = new ArrayList<>(requested);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            sInterceptor.grantedPermissions(activity, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            if (activity != null) {
                for (String name : denied) {
                    never |= !activity.shouldShowRequestPermissionRationale(name);
                }
            }
            sInterceptor.deniedPermissions(activity, denied, never, callback);
        }
    }

    private static List<String> denied(Context context, List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                denied.add(name);
            }
        }
        return denied;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks the system once and hands the answer back, then removes itself. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "XXPermissions";
        private static final int REQUEST_CODE = 0x5850;
        List<String> requested;
        OnPermissionCallback callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (requested != null) {
                requestPermissions(requested.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || requested == null) {
                return;
            }
            Activity activity = getActivity();
            deliver(activity, activity, requested, callback);
            requested = null;
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
