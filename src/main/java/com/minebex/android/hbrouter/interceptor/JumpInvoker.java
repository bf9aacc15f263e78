/*
 * Holds a target activity class name plus a Bundle of extras, and can be written to a Parcel so it
 * can ride inside an Intent. When invoked, it loads the class by name, builds an Intent carrying
 * the bundle and applies the caller's flags. It starts the activity normally, or with a request
 * code if the bundle holds the key "hbrouter_activity_request_code". LoginInterceptor creates
 * these and either invokes them at once or attaches them to the login intent.
 */
package com.minebex.android.hbrouter.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class JumpInvoker implements Parcelable, Invoker {

    private String targetClassName;
    private Bundle bundle;

    public JumpInvoker(String targetClassName, Bundle bundle) {
        this.targetClassName = targetClassName;
        // A null bundle is replaced with an empty one, so putExtras and the request-code lookup
        // below never get null from an object built this way.
        if (bundle == null) {
            this.bundle = new Bundle();
        } else {
            this.bundle = bundle;
        }
    }

    /* 用于序列化传输 */
    protected JumpInvoker(Parcel source) {
        // Must read in the same order writeToParcel writes: the string first, then the bundle.
        targetClassName = source.readString();
        bundle = source.readBundle(JumpInvoker.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetClassName);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<JumpInvoker> CREATOR = new Parcelable.Creator<JumpInvoker>() {
        @Override
        public JumpInvoker createFromParcel(Parcel source) {
            return new JumpInvoker(source);
        }

        @Override
        public JumpInvoker[] newArray(int size) {
            return new JumpInvoker[size];
        }
    };

    /* Invoker接口实现方法 */
    @Override
    public void invoke(Context context) {
        // Passing 0 selects the default flag handling in the overload below.
        invoke(context, 0);
    }

    @Override
    public void invoke(Context context, int flags) {
        try {
            Class targetClz = Class.forName(targetClassName);
            Intent intent = new Intent(context, targetClz);
            intent.putExtras(bundle);
            // With flags 0, NEW_TASK is added to the intent. Any other value replaces all flags,
            // so passing FLAG_ACTIVITY_CLEAR_TOP yields an intent with CLEAR_TOP only and no
            // NEW_TASK.
            if (flags == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(flags);
            }
            // 重置Intent.FLAG_ACTIVITY_NEW_TASK ,不能用于startactivityforresult
            if (needStartAcivityForResult(bundle)) {
                // Masks out only the NEW_TASK bit and keeps the rest. For example,
                // NEW_TASK|CLEAR_TOP becomes CLEAR_TOP.
                intent.setFlags(intent.getFlags() & (~Intent.FLAG_ACTIVITY_NEW_TASK));
                startActivityForResult(context, intent);
            } else {
                context.startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startActivityForResult(Context context, Intent intent) {
        // If the key is present but its value is null or an empty string, a RuntimeException is
        // thrown instead of starting anything.
        Object requestCodeValue = bundle.get("hbrouter_activity_request_code");

        if (requestCodeValue == null || TextUtils.isEmpty(requestCodeValue.toString())) {
            throw new RuntimeException("requestCode can't be empty");
        }

        try {
            // Parsing goes through toString, so both an Integer 5 and the string "5" give request
            // code 5. A value like "abc" only logs an error.
            Integer requestCode = Integer.parseInt(requestCodeValue.toString());
            // A non-Activity context cannot return a result, so in that case nothing is started
            // and nothing is logged.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (NumberFormatException e) {
            Log.e("HBRouter", "requestCode param type is not integer");
        }
    }

    private boolean needStartAcivityForResult(Bundle bundle) {
        return bundle != null && bundle.containsKey("hbrouter_activity_request_code");
    }
}
