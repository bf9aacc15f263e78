/*
 * Shows a confirmation dialog before leaving the app for an item page, and on confirm fetches
 * AliBc parameters for the item named by the url's itemId query parameter. A normal response gets
 * the url's host attached and is saved in AliBcResultStore; a response with code 220316 instead
 * goes to AliBcSDKUtils.authorize, with the inner AliBcAuthHandler receiving the outcome. That
 * handler reopens the auth dialog after a login or authorization and shows a
 * PlatformAuthResultDialog on failure. Callbacks are read only at show and click time, so they can
 * be set any time before then.
 */
package com.valsaro.beifanli.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.model.AliBcSDKResponse;
import com.valsaro.beifanli.base.request.AliBcRequestParamsRequest;
import com.valsaro.beifanli.base.utils.AliBcResultStore;
import com.valsaro.beifanli.base.utils.alibc.AliBcAuthCallback;
import com.valsaro.beifanli.base.utils.alibc.AliBcSDKUtils;

import java.lang.ref.WeakReference;

public class ConfirmGoTaoBaoDialog extends Dialog {

    /**
     * Fired by show() and the confirm button; onConfirm runs after the dialog is dismissed and
     * after the product request has been enqueued.
     */
    public interface ICallback {

        //点击了去淘宝按钮，弹窗即将消失
        void onConfirm();

        //弹窗显示
        void onShow();
    }

    /**
     * Only the two buttons report status; back-key and outside-tap cancels dismiss without calling
     * either method.
     */
    public interface IConfirmStatus {

        void onStatusConfirmed();

        void onStatusCancelled();
    }

    public WeakReference<Context> contextRef;
    ICallback callback;
    IConfirmStatus confirmStatus;
    /**
     * Stays empty with the one-argument constructor, so requestProductInfo then sends an empty
     * itemId and attaches an empty host.
     */
    String url = "";
    /**
     * Created once in init; it keeps its own weak reference to the same context, so the AliBc
     * callbacks do not keep the screen alive.
     */
    AliBcAuthHandler authHandler;
    String TAG = ConfirmGoTaoBaoDialog.class.getName();

    public ConfirmGoTaoBaoDialog(Context context) {
        super(context, R.style.HBCustomContentDialogTheme);
        init(context);
    }

    public ConfirmGoTaoBaoDialog(Context context, String url) {
        super(context, R.style.HBCustomContentDialogTheme);
        this.url = url;
        init(context);
    }

    public ConfirmGoTaoBaoDialog setCallback(ICallback callback) {
        this.callback = callback;
        return this;
    }

    public ConfirmGoTaoBaoDialog setConfirmStatus(IConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
        return this;
    }

    /**
     * Both constructors call this after super(), so the layout, the references and the click
     * wiring exist before any setter or show().
     */
    private void init(Context context) {
        setContentView(R.layout.dialog_confirm_go_taobao);
        contextRef = new WeakReference<>(context);
        authHandler = new AliBcAuthHandler(context);
        findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on confirm: dismiss, enqueue the request, then callback.onConfirm, then
                // confirmStatus.onStatusConfirmed.
                dismiss();
                onConfirmed();
                // 回调
                if (null != callback) {
                    callback.onConfirm();
                }
                if (null != confirmStatus) {
                    confirmStatus.onStatusConfirmed();
                }
            }
        });
        findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != confirmStatus) {
                    confirmStatus.onStatusCancelled();
                }
            }
        });

        // Back key and outside taps dismiss silently, with neither callback nor request.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Inner (non-static) class, so unqualified calls such as dismiss() resolve to the enclosing
     * ConfirmGoTaoBaoDialog.
     */
    public class AliBcAuthHandler implements AliBcAuthCallback {

        private final WeakReference<Context> contextRef;

        public AliBcAuthHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onAuthFailed(String msg) {
            showAuthResult(msg);
        }

        //登录成功，重新获取、授权
        @Override
        public void onLoginSuccess(String accessToken) {
            restartAuth();
        }

        @Override
        public void onAuthorized() {
            restartAuth();
        }

        /**
         * Reopens the auth dialog only while the weakly held context is a live Activity; otherwise
         * the result is dropped.
         */
        private void restartAuth() {
            Activity activity = null;
            if (contextRef.get() instanceof Activity) {
                activity = ((Activity) contextRef.get());
            }
            if (activity != null) {
                AliBcSDKUtils.Companion.getInstance().showAuthDialog(activity);
            }
        }

        /**
         * Does nothing once the context has been collected.
         */
        public void showAuthResult(String toastText) {
            if (contextRef.get() == null) {
                return;
            }
            PlatformAuthResultDialog dialog = new PlatformAuthResultDialog(contextRef.get(), toastText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the enclosing confirm dialog, not the result dialog; the result
                    // dialog dismisses itself before calling this listener.
                    dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onConfirmed() {
        requestProductInfo();
    }

    /**
     * 展示出来之后可以实现事件
     */
    @Override
    public void show() {
        super.show();
        if (null != callback) {
            callback.onShow();
        }
    }

    /**
     * The host and itemId are read from url, e.g. a url with host h and query itemId=123 sends
     * itemId "123" and later stores host "h"; the response arrives asynchronously.
     */
    public void requestProductInfo() {
        AliBcRequestParamsRequest request = new AliBcRequestParamsRequest();
        Uri uri;
        String host = "";
        String itemId = "";
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
            host = Uri.parse(url).getHost();
            itemId = uri.getQueryParameter("itemId");
        }
        // getQueryParameter gives null when the parameter is missing, so both values are
        // normalised to "" before use.
        if (TextUtils.isEmpty(itemId)) {
            itemId = "";
        }
        if (TextUtils.isEmpty(host)) {
            host = "";
        }
        // Final copy so the anonymous listener can capture the host.
        final String hostValue = host;
        request.setItemId(itemId);
        request.setRequestListener(new ApiRequestListener<AliBcSDKResponse>() {
            @Override
            public void onSuccess(AliBcSDKResponse result) {
                // Unsuccessful or empty responses are logged and ignored; nothing is stored.
                if (result == null || !result.getSuccess() || result.getData() == null) {
                    Log.w(TAG, "onSuccess: result illegal");
                    return;
                }
                // This code routes to authorization instead of storing; it is skipped when the
                // dialog's context has been collected.
                if (result.getCode() == 220316) {
                    if (contextRef.get() != null) {
                        AliBcSDKUtils.Companion.getInstance().authorize(authHandler, result.getData());
                    }
                    return;
                }
                // The host is attached to the data just before it is handed to AliBcResultStore.
                result.getData().setHost(hostValue);
                AliBcResultStore.save(result.getData());
            }

            @Override
            public void onError(Exception e) {
                // Network errors are only logged; there is no retry and no user feedback.
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue(request);
    }


}
