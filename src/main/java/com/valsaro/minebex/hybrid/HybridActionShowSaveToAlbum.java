/*
 * Saves one image or several images from a web page to the device album. doAction chooses single
 * or multi mode, may ask for confirmation, and then calls download. Hosts implementing
 * HybridCommonListener save the images and report through the callback themselves. Other hosts go
 * through a storage permission request and then ImageLoader for one URL or WatermarkSaveFileHelper
 * for a list. That second path reads the request state that doAction stored in fields. It reports
 * 200 on success and an invalid "url" error on failure.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.minebex.android.hbview.dialog.HBAlertDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.beifanli.base.HybridCommonListener;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.WatermarkSaveFileHelper;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@HyDefine(desc = "", log = "", maintainer = "hua.chen")
@HyParamDefine(param = {@ParamsDefine(desc = "", name = "url", type = "String", necessary = false), @ParamsDefine(desc = "", name = "urls", type = "Array", necessary = false),
        @ParamsDefine(desc = "是否展示保存图片的dialog", name = "show_dlg", type = "Boolean", necessary = false), @ParamsDefine(desc = "", name = "action_title", type = "String", necessary = false),
        @ParamsDefine(desc = "图片保存成功的提示信息", name = "success_msg", type = "String", necessary = false)})
@HyResultDefine(resp = {})
public class HybridActionShowSaveToAlbum implements HybridAction {

    // These are the mode values chosen in doAction; 0 there means no usable URL was given.
    private static final int SAVE_MODE_SINGLE = 1;
    private static final int SAVE_MODE_MULTI = 2;
    private static final int REQUEST_STORAGE = 1;
    private HybridActionCallback mCallBack;
    private WeakReference<Context> mWeakContext;
    private int mMode;
    private JSONObject mParams;
    private String mMsg;
    private static final String[] PERMISSION_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public void doAction(final JSONObject params, final WebView webView, Context context, final HybridActionCallback callback) {
        // A dead activity ends the action without calling the callback.
        if (context != null && context instanceof Activity && BdUtils.isActivityDead((Activity) context)) {
            return;
        }
        // optString returns an empty string for a missing key, which TextUtils.isEmpty treats as
        // absent.
        final String url = params.optString("url");
        final JSONArray urls = params.optJSONArray("urls");
        final boolean showDlg = params.optBoolean("", false);
        // 0 means neither "url" nor "urls" was given
        final int mode;
        // A non-empty urls array takes priority. For example, {"url":"a","urls":["b","c"]} gives
        // SAVE_MODE_MULTI, and "a" is ignored.
        if (urls != null && urls.length() > 0) {
            mode = SAVE_MODE_MULTI;
        } else if (!TextUtils.isEmpty(url)) {
            mode = SAVE_MODE_SINGLE;
        } else {
            mode = 0;
        }
        final String actionTitle = params.optString("action_title");
        final String successMsg = params.optString("success_msg");
        if (mode == 0 || context == null) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        }

        // Keep the request for the permission flow when the host cannot save images itself
        if (!(context instanceof HybridCommonListener)) {
            mParams = params;
            mWeakContext = new WeakReference<>(context);
            mCallBack = callback;
            mMode = mode;
            mMsg = successMsg;
        }

        if (showDlg) {
            HBAlertDialog.Builder builder = new HBAlertDialog.Builder(context);
            // An empty action_title falls back to the built-in confirmation title. The positive
            // button saves, and the negative button reports a user-denied error.
            String title = TextUtils.isEmpty(actionTitle) ? "要保存图片吗？" : actionTitle;
            builder.setMessage2("").setTitle2(title).setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download(context, mode, url, urls, successMsg, callback);
                }
            }).setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.actionDidFinish(HybridActionError.getUserDeniedError(), null);
                }
            }).create().show();
        } else {
            download(context, mode, url, urls, successMsg, callback);
        }
    }

    private void download(Context context, int mode, String url, JSONArray urls, String successMsg,
                          HybridActionCallback callback) {
        // The host checks and saves, and it reports through the callback passed here. A mode other
        // than 1 or 2 does nothing.
        if (context instanceof HybridCommonListener) {
            HybridCommonListener listener = (HybridCommonListener) context;
            if (mode == SAVE_MODE_SINGLE) {
                listener.saveImgWithCheck(url, successMsg, callback);
            } else if (mode == SAVE_MODE_MULTI) {
                listener.saveImgsWithCheck(urls, successMsg, callback);
            }
        } else {
            // This passes the stored fields, not the arguments. doAction set them for exactly this
            // non-listener case.
            checkPermission(mParams, context, mCallBack);
        }

    }

    // Requests the STORAGE permission group through XXPermissions. onGranted starts the save
    // without looking at the all flag, and denial reports the invalid "url" error.
    private void checkPermission(final JSONObject params, final Context context, final HybridActionCallback callback) {
        XXPermissions.with(context)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        downloadPicByUrl(params, context, callback);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        callbackError();
                    }
                });
    }

    private void downloadPicByUrl(JSONObject params, final Context context, final HybridActionCallback callback) {

        // Single mode also requires the "url" key to be present. The mode comes from the field,
        // not from an argument.
        if (mMode == SAVE_MODE_SINGLE && params.has("url")) {
            try {
                String url = params.optString("url");
                ImageLoader.with(context).load(url).listener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {
                        // The loading dialog is shown and hidden only when the host is a
                        // BaseActivity.
                        if (context instanceof BaseActivity)
                            ((BaseActivity) context).showLoadingDialog();
                    }

                    @Override
                    public void onLoadFailed(View view, String url, String failReason) {
                        if (context instanceof BaseActivity)
                            ((BaseActivity) context).dismissLoadingDialog();
                        ToastUtil.show(context, "");
                        callbackError();
                    }

                    @Override
                    public void onLoadSuccessed(View view, String url, Object result) {
                        if (context instanceof BaseActivity)
                            ((BaseActivity) context).dismissLoadingDialog();
                        // Only a Bitmap result can be saved. Any other result type takes the
                        // failure path.
                        if (result instanceof Bitmap && context != null) {
                            final Bitmap bitmap = (Bitmap) result;
                            if (BdUtils.saveImage(context, bitmap)) {
                                // The success message is shown only when it is non-empty, and the
                                // page receives 200 as data.
                                if (!TextUtils.isEmpty(mMsg)) {
                                    ToastUtil.show(context, mMsg);
                                }
                                callback.actionDidFinish(null, 200);
                            } else {
                                ToastUtil.show(context, "");
                                callbackError();
                            }
                        } else {
                            ToastUtil.show(context, "");
                            callbackError();
                        }
                    }
                }).fetch();
            } catch (Exception e) {
                e.printStackTrace();
                callbackError();
            }
        } else if (mMode == SAVE_MODE_MULTI) {
            final JSONArray urls = params.optJSONArray("urls");
            // The helper receives the whole urls array. Its start and finish events open and close
            // the loading dialog, and a single success flag covers the entire batch.
            WatermarkSaveFileHelper helper = new WatermarkSaveFileHelper(context, urls);
            helper.setSaveFileStateListener(new BaseSaveFileHelper.SaveFileStateListener() {
                @Override
                public void onSaveStart() {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).showLoadingDialog();
                }

                @Override
                public void onSaveFinish(boolean success) {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).dismissLoadingDialog();
                    if (success) {
                        if (!TextUtils.isEmpty(mMsg)) {
                            ToastUtil.show(context, mMsg);
                        }
                        callback.actionDidFinish(null, 200);
                    } else {
                        ToastUtil.show(context, "");
                        callbackError();
                    }
                }
            });

            helper.execute();
        }
    }

    private void callbackError() {
        // This reports only through the stored callback, which doAction sets for
        // non-HybridCommonListener hosts, the only path that reaches here.
        if (mCallBack != null)
            mCallBack.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
    }
}
