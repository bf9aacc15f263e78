/*
 * Launches a QR scanner through a globally registered IQRActivity and handles the text it returns.
 * Each helper is bound to either an activity or a fragment. launchScan returns the helper's
 * hashCode as its identity, and handleScanResult accepts a result only when the request code
 * matches the lower 16 bits of that hashCode. An accepted result may go to a weex route when
 * LogUtils.enabled is set, then to CommonUtils.handleUrl, and otherwise to a confirmation dialog
 * before it is opened with ACTION_VIEW.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.base.R;

public class QRCodeHelper {

    public interface IQRActivity {

        /**
         * 启动扫描页面
         *
         * @param fragment    调用的fragment
         * @param activity    Activity
         * @param caller      调用者
         */
        void launchScanner(Fragment fragment, Activity activity, Object caller);
    }

    /**
     * Must be set before launchScan is called; while it is null, launchScan starts nothing but
     * still returns the id.
     */
    public static IQRActivity qrActivityHandler;

    private Activity activity;
    private Fragment fragment;

    /**
     * fragment启动扫描时调用的，用于处理fragment调用的结果
     */
    public QRCodeHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public QRCodeHelper(Activity activity) {
        this.activity = activity;
    }

    private Context resolveContext() {
        // Prefers the activity; with the fragment constructor the fragment has to be attached, or
        // getContext returns null.
        return activity != null ? activity : fragment.getContext();
    }

    private Activity resolveActivity() {
        return activity != null ? activity : fragment.getActivity();
    }

    /**
     * 启动扫描
     */
    public int launchScan() {
        if (qrActivityHandler != null) {
            // One of fragment or activity is null, depending on which constructor was used.
            qrActivityHandler.launchScanner(fragment, activity, this);
        }
        return hashCode();
    }

    public void requestCameraPermission() {
        PermissionsHelper.showPermissionDialog(resolveActivity(), R.string.string_permission_camera);
    }

    public void requestCameraPermissionAgain() {
        PermissionsHelper.showPermissionDialog(resolveActivity(), R.string.string_permission_camera);
    }

    public boolean isOwnRequestCode(int requestCode) {
        // Only the lower 16 bits are compared, so a hashCode of 0x12345678 matches requestCode
        // 0x5678.
        return requestCode == (hashCode() & 0xFFFF);
    }

    /**
     * 处理扫描结果
     * @return true: 已经消费
     */
    public boolean handleScanResult(int requestCode, Intent data) {
        // return if not own request code
        if (!isOwnRequestCode(requestCode)) {
            return false;
        }
        // 读出数据
        final String result = data.getStringExtra("result");

        // The weex route applies only when logging is enabled and the text mentions weex without
        // already being an app link. If the router cannot open it, the normal handling below runs.
        if (LogUtils.enabled && result != null && result.contains("weex")
                && !result.contains("beibeiapp_info") && !result.contains("minebex://")) {
            // 跳转weex页面
            if (HBRouter.open(resolveActivity(), "minebex://weex?url=" + result)) {
                return true;
            }
        }

        // 无法在应用内处理时询问是否打开
        if (!CommonUtils.handleUrl(result, resolveContext())) {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(resolveContext());
            dialog.setTitle("提示");
            dialog.setMessage("是否要打开未受信任的地址:" + result);
            dialog.setNegativeButton(R.string.dialog_btn_cancel, null);
            dialog.setPositiveButton(R.string.dialog_btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(result);
                        intent.setData(uri);
                        // Launches from whichever of activity or fragment this helper was built
                        // with.
                        if (activity == null) {
                            fragment.startActivity(intent);
                        } else {
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Failures such as having no app for the URI end in a toast instead of
                        // propagating.
                        e.printStackTrace();
                        ToastUtils.showShort("无法识别的二维码");
                    }

                }
            });
            dialog.show();
        }

        // Returns true for every matching request code, even when only a confirmation dialog was
        // shown.
        return true;
    }


}
