package com.valsaro.beifanli.base.utils.toast;

import android.view.View;

/** A toast with its own view, placed and shown by ToastUtil. */
public interface IToast {

    View getView();

    IToast setView(View view);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    void show();

    void showLong();
}
