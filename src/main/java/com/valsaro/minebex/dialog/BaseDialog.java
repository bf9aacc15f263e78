/*
 * Base for model-driven dialogs. A subclass builds the Dialog in createDialog from a model of type
 * T and stores the dialog and its buttons in the shared public fields, which dismissDialog and
 * callers then use. ButtonClickListener reads a menu's target string as an Ads object, then either
 * lets a callback claim the click or passes it to AdsHandlerChain.
 */
package com.valsaro.minebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MenuModel;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

public abstract class BaseDialog<T> {
	public Dialog dialog;
	public T data;
	public Context context;

	public Button leftButton, rightButton, bottomButton;
	public LinearLayout singleButtonLayout, doubleButtonLayout;
	public ImageView closeView;
	private ButtonClickListener buttonClickListener;

	/**
	 * create the dialog base on the model
	 */
	public abstract Dialog createDialog(Context context, T data);

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * The dialog field must already be assigned, normally by createDialog; dismiss is called only
	 * while the dialog is showing.
	 */
	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * common button click listener, parses the target of the model and hands
	 * it to the ads handler chain
	 *
	 */
	public static class ButtonClickListener implements View.OnClickListener {

		private Context context;
		private MenuModel menu;
		private DialogClickCallBack callback;

		public interface DialogClickCallBack {
			boolean onTargetClick(String target);
		}

		public ButtonClickListener(Context context, MenuModel mMenu) {
			super();
			this.context = context;
			this.menu = mMenu;
		}

		/**
		 * An empty target reports "close" to the callback, if one is set. Otherwise the target is
		 * parsed as JSON into Ads, and a true return from the callback for its target stops the
		 * click before AdsHandlerChain sees it. Any exception in this branch is only printed.
		 */
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(menu.mTarget)) {
				if (callback != null) {
					callback.onTargetClick("close");
				}
			} else {
				try {
					String targetString = menu.mTarget;
					Ads ads = GsonUtils.fromJsonSafe(targetString, Ads.class);
					if (ads != null) {
						boolean canExecuteHanlder = callback.onTargetClick(ads.target);
						if (canExecuteHanlder)
							return;
					}

					AdsHandlerChain.handle(ads, context);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface DialogDismissCallBack {
		boolean onDismissTarget(String target);
	}
}
