/*
 * Shows a dialog that, on confirm, opens its url through Router and, on close, tells the
 * IConfirmStatus listener. Separately, requestAuthParams sends the url's itemId to the server
 * through NetClient. A valid reply is either handed to the AliBc SDK for authorization or tagged
 * with the url's host and saved in AliBcResultStore. Auth failures come back through
 * WeakAuthCallback and open a PlatformAuthResultDialog, while the callbacks reach the dialog and
 * its Context only through weak references.
 */
package com.valsaro.beifanli.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.beifanli.base.dialog.PlatformAuthResultDialog;
import com.valsaro.beifanli.base.model.AliBcSDKResponse;
import com.valsaro.beifanli.base.request.AliBcRequestParamsRequest;
import com.valsaro.beifanli.base.utils.AliBcResultStore;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.alibc.AliBcAuthCallback;
import com.valsaro.beifanli.base.utils.alibc.AliBcSDKUtils;
import com.valsaro.beifanli.home.R;

import java.lang.ref.WeakReference;

public class ConfirmGoPddAuthorizeDialog extends Dialog {

	/**
	 * Passes only auth failures on to the dialog. The weak reference lets the dialog be collected
	 * while the SDK still holds this callback, and a failure arriving after that is dropped.
	 */
	private static class WeakAuthCallback implements AliBcAuthCallback {

		private WeakReference<ConfirmGoPddAuthorizeDialog> dialogRef;

		public WeakAuthCallback(ConfirmGoPddAuthorizeDialog confirmGoTaoBaoDialog) {
			dialogRef = new WeakReference<ConfirmGoPddAuthorizeDialog>(confirmGoTaoBaoDialog);
		}

		@Override
		public void onLoginSuccess(String code) {

		}

		@Override
		public void onAuthorized() {

		}

		@Override
		public void onAuthFailed(String message) {
			ConfirmGoPddAuthorizeDialog goTaoBaoDialog = dialogRef.get();
			if (goTaoBaoDialog != null) {
				goTaoBaoDialog.showMessage(message);
			}
		}
	}

	public interface ICallback {
		void onShow();
		void onDismiss();
	}

	public interface IConfirmStatus {
	    void onConfirm();
	    void onClose();
    }

	String TAG = ConfirmGoPddAuthorizeDialog.class.getName();

	WeakReference<Context> contextRef;
	WeakAuthCallback authCallback;
	ICallback callback;
	IConfirmStatus confirmStatusListener;

	/**
	 * Stays empty unless the two-argument constructor is used; requestAuthParams then sends an
	 * empty item id and host.
	 */
	String url = "";

	public ConfirmGoPddAuthorizeDialog(Context context) {
		super(context, R.style.HBCustomContentDialogTheme);
		initView(context);
	}

	public ConfirmGoPddAuthorizeDialog(Context context, String url) {
		super(context, R.style.HBCustomContentDialogTheme);
		this.url = url;
		initView(context);
	}

	public ConfirmGoPddAuthorizeDialog setCallback(ICallback callback) {
		this.callback = callback;
		return this;
	}

	public ConfirmGoPddAuthorizeDialog setConfirmStatus(IConfirmStatus iConfirmStatus){
	    this.confirmStatusListener  = iConfirmStatus;
	    return this;
    }

	private void initView(Context context) {
		setContentView(R.layout.dialog_confirm_go_pdd);
		contextRef = new WeakReference<>(context);
		authCallback = new ConfirmGoPddAuthorizeDialog.WeakAuthCallback(this);

		findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the dialog is gone before Router opens the target page.
				dismiss();
				Router.open(v.getContext(), url);
			}
		});

		findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmStatusListener != null) confirmStatusListener.onClose();
			}
		});

		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void retryRequest() {

		requestAuthParams();
	}

	@Override
	public void show() {
		super.show();
		if (callback != null) {
			callback.onShow();
		}
	}

	/**
	 * The result is never returned to the caller: the reply is only logged, saved, or passed to
	 * the SDK. For example, a url whose query has itemId=42 sends id 42 and keeps the url's host
	 * for saving.
	 */
	public void requestAuthParams() {
		AliBcRequestParamsRequest request = new AliBcRequestParamsRequest();
		String id = "";
		String host = "";
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			host = Uri.parse(url).getHost();
			id = uri.getQueryParameter("itemId");
		}
		// getQueryParameter and getHost give null when that part is missing, so both are set to
		// empty strings before use.
		if (TextUtils.isEmpty(id)) {
			id = "";
		}
		if (TextUtils.isEmpty(host)) {
			host = "";
		}
		// Copied into an effectively final local so the anonymous listener can read it.
		String capturedHost = host;
		request.setItemId(id);
		request.setRequestListener(new ApiRequestListener() {
			@Override
			public void onSuccess(Object response) {
				AliBcSDKResponse result = (AliBcSDKResponse) response;

				if (result == null) {
					Log.w(TAG, "onSuccess: result illegal");
					return;
				}
				if (!result.getSuccess() || result.getData() == null) {
					Log.w(TAG, "onSuccess: result illegal");
					return;
				}
				// With this code the data goes to the SDK for authorization instead of being
				// stored, and failures come back through authCallback.
				if (result.getCode() == 220316) {
					AliBcSDKUtils.Companion.getInstance().authorize(authCallback, result.getData());
					return;
				}

				// Tags the data with the url's host before it is stored.
				result.getData().setHost(capturedHost);
				AliBcResultStore.save(result.getData());
			}

			@Override
			public void onError(final Exception e) {
				Log.e(TAG, "onError: " + e.getMessage());
			}

			@Override
			public void onComplete() {

			}
		});

		NetClient.execute(request);
	}


	/**
	 * Does nothing once the Context has been collected.
	 */
	private void showMessage(String msg) {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		new PlatformAuthResultDialog(
			context,
			msg,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This dismiss belongs to the enclosing ConfirmGoPddAuthorizeDialog, because
					// the listener is an anonymous View.OnClickListener.
					dismiss();
				}
			}
		).show();
	}

}
