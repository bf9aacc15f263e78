/*
 * Builds a simple dialog from SingleButtonModel. It inflates the layout, stores its views in
 * BaseDialog's fields, shows either the single-button or the double-button row, and sets the
 * title. It then wraps the view in a dim-styled Dialog, which it also keeps in the dialog field.
 */
package com.valsaro.minebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.model2.SingleButtonModel;

public class SingleButtonDialog extends BaseDialog<SingleButtonModel> {

	public TextView titleView;

	@Override
	public Dialog createDialog(Context context, SingleButtonModel data) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_simple, null);
		singleButtonLayout = (LinearLayout) view.findViewById(R.id.ll_single_button);
		doubleButtonLayout = (LinearLayout) view.findViewById(R.id.ll_double_button);
		// The left and right buttons are only looked up and stored in the shared fields here; this
		// method sets no listener on them.
		leftButton = (Button) view.findViewById(R.id.left_button);
		rightButton = (Button) view.findViewById(R.id.right_button);
		bottomButton = (Button) view.findViewById(R.id.botton_button);

		// The listener reads the dialog field at click time, so it works even though the field is
		// assigned only further down in this method.
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		closeView = (ImageView) view.findViewById(R.id.shake_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (data.mIsDoubleButton){
			singleButtonLayout.setVisibility(View.GONE);
			doubleButtonLayout.setVisibility(View.VISIBLE);
		} else {
			singleButtonLayout.setVisibility(View.VISIBLE);
			doubleButtonLayout.setVisibility(View.GONE);
		}

		titleView = (TextView) view.findViewById(R.id.tv_title);
		titleView.setText(data.mDialogTitle);

		dialog = new Dialog(context, R.style.dialog_dim);
		dialog.setContentView(view);

		return dialog;
	}
}
