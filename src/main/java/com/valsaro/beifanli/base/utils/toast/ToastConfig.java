package com.valsaro.beifanli.base.utils.toast;

/**
 * Which toast ToastUtil shows: the app's own centred toast (DToast, layout_toast_center) or the
 * framework's plain one.
 */
public class ToastConfig {

    private static final boolean USE_DTOAST = true;

    public static boolean isUseDtoast() {
        return USE_DTOAST;
    }
}
