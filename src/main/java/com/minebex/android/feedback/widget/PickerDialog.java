/*
 * A dialog without a title bar that cancels when the user touches outside its window.
 */
package com.minebex.android.feedback.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 选择列表的对话框，内容由调用方 setContentView 设置
 */
public class PickerDialog extends Dialog {

    public PickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }
}
