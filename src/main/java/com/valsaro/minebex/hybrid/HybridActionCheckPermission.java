/*
 * For each permission name the page sends, reports whether the app currently holds it. doAction
 * checks the params and stores the callback in mCallback. checkPermissions then builds one 1 or 0
 * per input entry, in input order, and finishes through that stored callback. The field must be
 * assigned before checkPermissions runs, which is why doAction sets it first.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

@HyDefine(log = "2019年12月30日", maintainer = "xiao.ming", desc = "检查是否有权限")
@HyParamDefine(param = {
        @ParamsDefine(name = "permissions", desc = "要检查的权限列表", type = "Array", necessary = true)
})
@HyResultDefine(resp = @ParamsDefine(name = "data", desc = "返回数据", type = "Object", necessary = true))
public class HybridActionCheckPermission implements HybridAction {
    // Replaced on every doAction call and read later by checkPermissions, so each call answers
    // through its own callback.
    private HybridActionCallback mCallback;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        mCallback = callback;
        if(params != null){
            try {
                JSONArray permissions = params.getJSONArray("permissions");
                // A present but empty array ends the action with a parameter error instead of an
                // empty status list.
                if(permissions == null || permissions.length() == 0){
                    mCallback.actionDidFinish(new HybridActionError(0,"参数错误"),null);
                    return;
                }
                checkPermissions(context, permissions);
            } catch (JSONException e) {
                e.printStackTrace();
                mCallback.actionDidFinish(new HybridActionError(0,"参数错误"),null);
            }
        } else {
            mCallback.actionDidFinish(new HybridActionError(0,"参数错误"),null);
        }
    }

    private void checkPermissions(Context context, JSONArray permissions){
        JSONArray data = new JSONArray();
        String[] permissionValues;
        for(int i = 0;i < permissions.length();i++){
            String permission = permissions.optString(i);
            // Short names get the platform prefix, so "CAMERA" becomes
            // "android.permission.CAMERA". Names that already contain the prefix, and empty
            // entries, pass through unchanged.
            if (!TextUtils.isEmpty(permission) && !permission.contains("android.permission.")){
                permission = "android.permission." + permission;
            }
            permissionValues = new String[]{permission};
            // Install-from-unknown-sources access is not a runtime grant, so it is asked of the
            // package manager instead. Below API 26 this entry stays 0.
            if(permission.contains("REQUEST_INSTALL_PACKAGES")){
                int hasInstall = 0;
                if(Build.VERSION.SDK_INT >= 26){
                    hasInstall = AppGlobals.application.getPackageManager().canRequestPackageInstalls() ? 1 : 0;
                }
                data.put(hasInstall);
            } else if(PermissionUtils.hasSelfPermissions(context, permissionValues)){
                // Each name is checked on its own, so one missing grant does not affect the other
                // entries.
                data.put(1);
            } else {
                data.put(0);
            }
        }

        // The reply looks like {"status":[1,0]} for two names, the first held and the second not.
        JSONObject result = new JSONObject();
        try {
            result.put("status", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCallback.actionDidFinish(null, result);
    }
}
