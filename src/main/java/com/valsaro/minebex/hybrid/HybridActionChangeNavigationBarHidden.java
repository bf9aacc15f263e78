/*
 * Hides the toolbar of a BaseActivity and pulls the page content up into its place by reaching
 * private fields through reflection: first mToolBarHelper on BaseActivity, then mUserView on the
 * helper's runtime class. Success is reported with no data. Any exception along the way is
 * swallowed and reported as a failed error instead.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.utils.ToolbarContainer;

import java.lang.reflect.Field;

import org.json.JSONObject;

@HyDefine(desc = "隐藏ToolBar", log = "2020年01月02日", maintainer = "dev.two")
@HyParamDefine(param = {

})
@HyResultDefine(resp = {

})
public class HybridActionChangeNavigationBarHidden implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, final HybridActionCallback callback) {
        try {
            BaseActivity activity = null;
            // A context that is not a BaseActivity skips every change but still reports success.
            if (context instanceof BaseActivity) {
                activity = (BaseActivity) context;
            }
            if (activity != null) {
                // getDeclaredField looks on BaseActivity itself, so this depends on that exact
                // private field name. Renaming the field makes this action fail at runtime, not at
                // compile time.
                Field toolbarHelperField = BaseActivity.class.getDeclaredField("mToolBarHelper");
                toolbarHelperField.setAccessible(true);
                ToolbarContainer toolbarHelper = (ToolbarContainer) toolbarHelperField.get(activity);
                toolbarHelper.getToolbar().setVisibility(View.GONE);

                // The class is taken from the helper instance, so mUserView must be declared on
                // its runtime class, not inherited from a superclass.
                Field userViewField = toolbarHelper.getClass().getDeclaredField("mUserView");
                userViewField.setAccessible(true);
                View userView = (View) userViewField.get(toolbarHelper);
                // Only a FrameLayout parent's params have their top margin cleared. With other
                // layout params the toolbar is hidden but the content keeps its offset.
                if (userView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) userView.getLayoutParams()).topMargin = 0;
                }
            }
            callback.actionDidFinish(null, null);
            return;
        } catch (Exception e) {
        }
        callback.actionDidFinish(HybridActionError.getFailedError(), null);
    }
}
