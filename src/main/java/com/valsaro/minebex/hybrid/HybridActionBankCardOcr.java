/*
 * Lets a web page scan a bank card with the camera and get the card number back. doAction checks
 * the host activity, registers this object for its lifecycle results, and stores the callback and
 * a soft reference to the activity. It then either starts the scan screen or asks for the camera
 * permission. The permission answer comes to onRequestPermissionsResult, which starts the scan
 * when granted and otherwise reports failure and shows a permission dialog. The scan result comes
 * to onActivityResult, which returns {"bank_num": ...}; both handlers rely on the state that
 * doAction sets first.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.calnerex.beidai.megvii.R;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.hybrid.util.ActivityUtils;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.megvii.bankcardlib.BankCardScanActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

/**
 * 银行卡OCR
 */
@HyDefine(desc = "", maintainer = "", log = "")
@HyParamDefine(param = {})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Object", desc = "", necessary = true)
})
public class HybridActionBankCardOcr implements HybridAction, LifeCycle.OnActivityResultListener, LifeCycle.OnRequestPermissionsResultListener {

    /**
     * request code
     */
    private static final int REQ_BANK_OCR = 125;
    // Request code for the camera permission; onRequestPermissionsResult ignores any other code
    // and makes no callback for it.
    private static final int REQUEST_CALL_CAMERA = 13;
    // Set by doAction and used by both result handlers, so a second doAction replaces the callback
    // of the first.
    private HybridActionCallback mCallback;
    // Soft reference to the host activity, which may be cleared, so each handler checks for null
    // before using it.
    private SoftReference<BaseActivity> activityRef;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // When the helper reports the activity gone, fails at once, before any listener is
        // registered or state is stored.
        if (context instanceof Activity && ActivityUtils.isActivityGone((Activity) context)) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }
        // Registration is what makes the host forward activity and permission results to this
        // object; it is removed again on success or through callbackError.
        if (context instanceof LifeCycleListener) {
            ((LifeCycleListener) context).addListener(this);
        }
        mCallback = callback;
        // The context must be a BaseActivity; the cast throws a ClassCastException otherwise.
        activityRef = new SoftReference<>((BaseActivity) context);
        startBankCardOcrWithCheckPermission(activityRef.get());
    }

    // When the camera is already granted, the scan starts directly; otherwise the request goes out
    // and its answer arrives in onRequestPermissionsResult with REQUEST_CALL_CAMERA. A
    // non-Activity context gets neither a request nor a callback.
    private void startBankCardOcrWithCheckPermission(Context context) {
        if (PermissionUtils.hasSelfPermissions(context, new String[]{"android.permission.CAMERA"})) {
            startBankCardOcr(context);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(new String[]{"android.permission.CAMERA"}, REQUEST_CALL_CAMERA);
            }
        }
    }

    // REQ_BANK_OCR tags the launch so onActivityResult can tell this result apart from others.
    private void startBankCardOcr(Context context) {
        Intent cardOCR = new Intent(context, BankCardScanActivity.class);
        ((Activity) context).startActivityForResult(cardOCR, REQ_BANK_OCR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success needs both the matching code and RESULT_OK, so a cancelled scan and any other
        // request code both go to callbackError.
        if (requestCode == REQ_BANK_OCR && resultCode == Activity.RESULT_OK) {
            //成功
            String bank_num = data.getStringExtra("bankNum");
            // org.json drops a key whose put value is null, so a result with no bankNum extra
            // gives an empty object.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bank_num", bank_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is reported before the listener is removed.
            mCallback.actionDidFinish(null, jsonObject);

            if (activityRef != null && activityRef.get() instanceof LifeCycleListener) {
                ((LifeCycleListener) activityRef.get()).removeListener(this);
            }
        } else {//失败
            callbackError();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the activity has already been released, the page gets a failure instead of a
        // permission flow that has nothing to run on.
        Context mActivity = activityRef != null ? activityRef.get() : null;
        if (mActivity == null) {
            callbackError();
            return;
        }
        if (requestCode == REQUEST_CALL_CAMERA) {
            try {
                // For apps targeting below API 23 this rechecks the real permission state rather
                // than trusting grantResults; when the permission is missing it fails and shows
                // the settings dialog.
                if (AppGlobals.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions(mActivity, new String[]{"android.permission.CAMERA"})) {
                    //targetSdk 低于 23 且未获得权限，弹框提示
                    callbackError();
                    PermissionsHelper.showPermissionDialog((Activity) mActivity, R.string.string_permission_camera);
                    return;
                }
                // Starts the scan only when every entry in grantResults is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    //申请 CAMERA 权限成功，直接进入activity
                    startBankCardOcr(mActivity);
                } else {
                    //申请 CAMERA 权限失败，弹框提示
                    callbackError();
                    //判断是否需要提供理由再次获取权限
                    boolean shouldShow = PermissionUtils.shouldShowRequestPermissionRationale(((Activity) mActivity), new String[]{"android.permission.CAMERA"});

                    // Both branches show the same camera-permission dialog; the rationale check
                    // only picks the branch.
                    if (!shouldShow) {
                        //权限彻底决绝，需要到设置中强制开启权限
                        PermissionsHelper.showPermissionDialog((Activity) mActivity, R.string.string_permission_camera);
                    } else {
                        //提示应该给我们权限的理由，先直接弹框提示必须给权限
                        PermissionsHelper.showPermissionDialog((Activity) mActivity, R.string.string_permission_camera);
                    }
                }
            } catch (Exception e) {
                // An exception goes to the crash reporter and makes no callback from here.
                CrashReport.postCatchedException(e);
            }
        }
    }

    // Removes the listener first, then sends a failed error; the null check covers a call before
    // doAction has stored a callback.
    private void callbackError() {
        if (activityRef != null && activityRef.get() instanceof LifeCycleListener) {
            ((LifeCycleListener) activityRef.get()).removeListener(this);
        }
        if (mCallback != null) {
            mCallback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
