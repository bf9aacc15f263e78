package com.valsaro.beifanli.base.activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.activity.BaseWebNavBarControlActivity;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;

import java.util.List;

/**
 * 基类：App的H5页面
 * The app's web screens (WebViewActivity and its subclasses) on the framework's web base with its
 * top bar; the layout is the framework's activity_webview_page. The page's actions (downloads,
 * video, share) ask for permissions through the screen.
 */
public abstract class BDBaseWebviewActivity extends BaseWebNavBarControlActivity implements PermissionCheckListener {

    @Override
    public void requestPermissions(final PermissionListener listener, String... permissions) {
        if (listener == null) {
            return;
        }
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        if (all) {
                            listener.execute();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        if (never) {
                            listener.showNeverAsk();
                        } else {
                            listener.showDenied();
                        }
                    }
                });
    }
}
