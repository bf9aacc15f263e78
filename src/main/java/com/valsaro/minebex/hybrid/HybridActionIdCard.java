/*
 * Runs ID-card scanning for a hybrid page across several asynchronous steps. doAction parses the
 * options into IdCardModel and registers this object on the host for activity and permission
 * results. checkEnv then runs the liveness license check on a pool thread. If it passes, the
 * camera permission is checked or requested and startIdCardVerify opens IDCardScanActivity. The
 * outcome returns through onActivityResult, or through onRequestPermissionsResult after a
 * permission prompt, and terminal paths report through mCallback and unregister the listener. The
 * fields carry state between these steps, so a second doAction before the first finishes
 * overwrites them.
 */
package com.valsaro.minebex.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.calnerex.beidai.helper.PackageNameChecker;
import com.calnerex.beidai.megvii.R;
import com.calnerex.beidai.megvii.LivenessLicenseChecker;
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
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.ToastUtils;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardlib.model.IdCardModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

@HyDefine(
        desc = "身份证扫描",
        log = "2019年12月30日",
        maintainer = "dev.gamma"
)

@HyParamDefine(
        param = {
                @ParamsDefine(name = "imageSide", type = "String", desc = "正反面", necessary = false),
                @ParamsDefine(name = "showUploadPic", type = "Boolean", desc = "是否展示照片上传按钮", necessary = false),
                @ParamsDefine(name = "hideForgetIdcard", type = "Boolean", desc = "是否隐藏忘带身份证功能", necessary = false),
                @ParamsDefine(name = "extra", type = "Object", desc = "验证身份证时透传到后端", necessary = false)
        }
)

@HyResultDefine(
        resp = {
                @ParamsDefine(name = "data", type = "Object", desc = "返回数据", necessary = true)
        }
)
public class HybridActionIdCard implements HybridAction, LifeCycle.OnActivityResultListener, LifeCycle.OnRequestPermissionsResultListener {

    // Request code for the scan screen; onActivityResult handles only this code and treats any
    // other as failure.
    private static final int INTO_IDCARD_PAGE = 124;
    // Request code matched in onRequestPermissionsResult for the camera prompt.
    private static final int REQUEST_CALL_CAMERA = 13;

    // Kept so that the later asynchronous steps can answer the page that started the scan.
    private HybridActionCallback mCallback;
    // Held softly, so the activity can be reclaimed while the check runs; the lifecycle callbacks
    // test get() before use.
    private SoftReference<BaseActivity> activityRef;
    private IdCardModel mCardModel;

    @Override
    public void doAction(JSONObject params, WebView webView, Context ctx, HybridActionCallback callback) {
        // A finishing or destroyed activity fails immediately, before any listener is added.
        if (ctx != null && (ctx instanceof Activity) && ActivityUtils.isActivityGone((Activity) ctx)) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }

        try {
            // If the parse fails, mCardModel is left unset, and startIdCardVerify falls back to
            // front side, no upload button, forget option shown and no extras.
            mCardModel = GsonUtils.fromJsonSafe(params.toString(), IdCardModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without this registration, the scan result and the permission result would never reach
        // this object.
        if (ctx instanceof LifeCycleListener) {
            ((LifeCycleListener) ctx).addListener(this);
        }
        mCallback = callback;
        activityRef = new SoftReference<>((BaseActivity) ctx);

        // The license check must finish before the camera is touched; everything after it runs
        // from onPostExecute.
        checkEnv();
    }

    private void checkEnv() {
        AsyncTask<Void, Void, Boolean> checkEnvironmentTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return runEnvironmentCheck(params);
            }

            @Override
            protected void onPostExecute(Boolean isAgree) {
                handleEnvironmentCheckResult(isAgree);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading dialog is shown on the main thread before the background check
                // starts.
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().showLoadingDialog("环境安全检测……");
                }
            }

            protected Boolean runEnvironmentCheck(Void... voids) {
                // Runs on the pool thread; only the application context is passed on from the
                // activity.
                Boolean isAgree = LivenessLicenseChecker.checkLicense(activityRef.get().getApplicationContext());
                return isAgree;
            }

            protected void handleEnvironmentCheckResult(Boolean isAgree) {
                // Called from onPostExecute, so this code runs on the main thread, where
                // dismissing the dialog and showing the toast are done.
                super.onPostExecute(isAgree);
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().dismissLoadingDialog();
                }
                // A failed license check ends the action with a toast and an error; no scan is
                // started.
                if (!isAgree) {
                    ToastUtils.showShort("环境安全检测失败，请重试");
                    callbackError();
                } else {
                    startIdcardWithCheckPermission(activityRef.get());
                }
            }
        };

        // Runs on the shared thread pool rather than the default serial executor, so the check
        // does not wait behind other AsyncTasks.
        checkEnvironmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startIdcardWithCheckPermission(Context ctx) {
        // When the permission is already held, the scan opens at once. Otherwise the activity's
        // requestPermissions answer arrives in onRequestPermissionsResult under
        // REQUEST_CALL_CAMERA.
        if (PermissionUtils.hasSelfPermissions(ctx, Manifest.permission.CAMERA)) {
            startIdCardVerify(ctx);
        } else {
            if (ctx instanceof Activity) {
                ((Activity) ctx).requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CALL_CAMERA);
            }
        }
    }


    // Builds the scan intent from mCardModel and starts it for a result; the reply then comes back
    // in onActivityResult under INTO_IDCARD_PAGE.
    private void startIdCardVerify(Context ctx) {
        int side = 0;
        String imageSide = "";
        HashMap<String, String> extra = null;
        boolean showUploadPic = false;
        boolean hideForgetIdcard = false;

        if (null != mCardModel) {
            imageSide = mCardModel.imageSide;
            extra = mCardModel.extra;
            showUploadPic = mCardModel.showUploadPic;
            hideForgetIdcard = mCardModel.hideForgetIdcard;
        }

        // Side 0 is used for an empty value or "front", and any other value gives side 1; for
        // example "back" becomes 1.
        if (!TextUtils.isEmpty(imageSide) && !TextUtils.equals(imageSide, "front")) {
            side = 1;
        }
        Intent intent = new Intent(ctx, IDCardScanActivity.class)
                .putExtra("side", side)
                .putExtra("need_check", true)
                .putExtra("show_upload_pic", showUploadPic)
                .putExtra("hide_forget_idcard", hideForgetIdcard);

        // extra is only attached when present, and it is passed through to the scan screen as a
        // map.
        if (null != extra) {
            intent.putExtra("extra", extra);
        }

        ((Activity) ctx).startActivityForResult(intent, INTO_IDCARD_PAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        // If the activity has already been reclaimed, the request fails instead of opening a scan
        // on a missing host.
        if (activity == null) {
            callbackError();
            return;
        }

        if (requestCode == REQUEST_CALL_CAMERA) {
            Activity context = activity;
            try {
                // For apps targeting an SDK older than M, the real permission state is read again.
                // If the camera is still denied, the error is reported and a settings dialog is
                // shown.
                if (AppGlobals.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                    if (!PermissionUtils.hasSelfPermissions(context, Manifest.permission.CAMERA)) {
                        callbackError();
                        PermissionsHelper.showPermissionDialog(context, getStringRes());
                        return;
                    }
                }

                // On denial the error is reported first and then the same settings dialog is shown
                // in both branches, so the rationale check does not change the outcome.
                if (!PermissionUtils.verifyPermissions(grantResults)) {
                    callbackError();
                    if ((!PermissionUtils.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA))) {
                        PermissionsHelper.showPermissionDialog(context, getStringRes());
                    } else {
                        PermissionsHelper.showPermissionDialog(context, getStringRes());
                    }
                } else {
                    // Permission granted: the scan proceeds just as in the already-granted case.
                    startIdCardVerify(activity);
                }
            } catch (Exception e) {
                // Errors here are reported to the crash service only, and the page is not
                // answered.
                CrashReport.postCatchedException(e);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case INTO_IDCARD_PAGE:
                if (resultCode == Activity.RESULT_OK) {
                    JSONObject result = new JSONObject();

                    // upload_pic marks that the user chose the photo-upload route, so the reply is
                    // just {"uploadPic": true}.
                    if (data.getBooleanExtra("upload_pic", false)) {
                        try {
                            result.put("uploadPic", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // Front and back are parsed separately, so a missing or malformed side
                            // only drops that key. A null extra makes the JSONObject constructor
                            // throw, and that exception is caught here.
                            result.put("front", new JSONObject(data.getStringExtra("front_result")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            result.put("back", new JSONObject(data.getStringExtra("back_result")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Success replies with whatever sides were parsed, possibly an empty object,
                    // and then unregisters; the error paths unregister through callbackError.
                    mCallback.actionDidFinish(null, result);
                    if (activityRef != null && activityRef.get() instanceof LifeCycleListener) {
                        ((LifeCycleListener) activityRef.get()).removeListener(this);
                    }
                } else {
                    // A cancelled or failed scan returns the generic failed error.
                    callbackError();
                }
                break;
            // Any other request code delivered to this listener ends the pending action with an
            // error and unregisters it.
            default:
                callbackError();
                break;
        }
    }

    // Unregisters first, so no later result reaches this object, then sends the failed error if a
    // callback was stored.
    private void callbackError() {
        if (activityRef != null && activityRef.get() instanceof LifeCycleListener) {
            ((LifeCycleListener) activityRef.get()).removeListener(this);
        }
        if (mCallback != null) {
            mCallback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }

    // Picks the camera-permission message resource by host package, falling back to the generic
    // string.
    private int getStringRes() {
        if (PackageNameChecker.isBeidianApp()) {
            return R.string.string_permission_camera_beidian;
        } else if (PackageNameChecker.isMinebexApp()) {
            return R.string.string_permission_camera_minebex;
        } else {
            return R.string.string_permission_camera;
        }
    }
}
