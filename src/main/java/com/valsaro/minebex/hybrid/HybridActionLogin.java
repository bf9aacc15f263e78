/*
 * Gives a web page the signed login data of the current user, showing the login screen first when
 * no one is logged in. In that case the callback is kept in a field and answered from
 * onActivityResult once the action has registered itself with the host as a LifeCycleListener;
 * request code 1001 ties the result to this launch. generateResult builds the same payload on both
 * paths: session, timestamp, device id and user id, plus an MD5 signature over those values.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.net.QueryBuilder;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口
 */
@HyDefine(desc = "用户登录", log = "2020年1月2日", maintainer = "carol.sun")
@HyParamDefine(param = {
})
@HyResultDefine(resp = {
        @ParamsDefine(desc = "登录相关信息", name = "data", type = "String", necessary = true)
})
public class HybridActionLogin implements HybridAction, LifeCycle.OnActivityResultListener {

    // Pending callback for a login in progress; it is set only while the login screen is open and
    // cleared after answering, so a second result is ignored.
    private HybridActionCallback mCallback;

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        // Already logged in: the answer is sent at once, without storing the callback or
        // registering a listener.
        if (AccountManager.isLoggedIn()) {
            callback.actionDidFinish(null, generateResult());
        } else {
            mCallback = callback;
            Intent data = new Intent();
            // The login activity is addressed by class name within this package, so renaming that
            // class breaks this launch without any compile error.
            data.setClassName(context.getPackageName(), "com.valsaro.beifanli.mine.account.activity.LoginActivity");
            data.putExtra("dont_open_home", true);
            ((Activity) context).startActivityForResult(data, 1001);
            if (context instanceof LifeCycleListener) {
                ((LifeCycleListener) context).addListener(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips results for other request codes and results that arrive when no login is pending.
        if (mCallback == null || requestCode != 1001) {
            return;
        }
        // Only RESULT_OK counts as success; a cancel or any other code is reported as a failed
        // error.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            mCallback.actionDidFinish(null, generateResult());
        } else {
            mCallback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
        mCallback = null;
    }

    private JSONObject generateResult() {
        QueryBuilder queryBuilder = new QueryBuilder();
        String session = PreferenceUtils.getString(AppGlobals.getApplication(), "minebex_pref_session");
        queryBuilder.putParam("session", session);
        // The same ts goes into both the signed query and the result, so the signature matches the
        // values the page receives.
        long ts = TimeUtils.getTimestamp(0L);
        queryBuilder.putParam("ts", String.valueOf(ts));
        String udid = DeviceInfo.getUdid(AppGlobals.getApplication());
        queryBuilder.putParam("udid", udid);
        // uid falls back to 0 when no user info is available, e.g. uid "0" in the query and 0 in
        // the result.
        int uid = AccountManager.getUserInfo() == null ? 0 : AccountManager.getUserInfo().mUId;
        queryBuilder.putParam("uid", String.valueOf(uid));
        JSONObject result = new JSONObject();
        try {
            result.put("session", session);
            result.put("ts", ts);
            result.put("udid", udid);
            result.put("uid", uid);
            // The signature covers the query built from the four parameters above, so changing any
            // name or value there changes the signature.
            result.put("sign", SecurityUtils.md5WithNative(queryBuilder.buildParams(true), true));
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned, so the page can
            // receive a result missing later keys such as sign.
            e.printStackTrace();
        }
        return result;
    }
}
