/*
 * Sets a view's width and height in pixels through its layout params, keeping the params' own type
 * (HBTopbar's children must keep HBTopbar.LayoutParams).
 */
package util;

import android.view.View;
import android.view.ViewGroup;

public class ViewSizeUtils {

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
