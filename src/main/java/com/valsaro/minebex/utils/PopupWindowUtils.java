/*
 * Shows a popup below its anchor view, moved by an offset, unless the anchor's activity is
 * already finishing (a popup on a dead window throws BadTokenException).
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowUtils {

    public static void showPopupAtLocation(Context context, PopupWindow popup, View anchor, int gravity, int x, int y) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        popup.showAsDropDown(anchor, x, y, gravity);
    }
}
