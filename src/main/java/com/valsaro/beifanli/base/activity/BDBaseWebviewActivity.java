package com.valsaro.beifanli.base.activity;

import com.valsaro.minebex.activity.BaseWebNavBarControlActivity;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;

/**
 * 基类：App的H5页面
 * The app's web screens (WebViewActivity and its subclasses) on the framework's web base with its
 * top bar; the layout is the framework's activity_webview_page. The page's actions (downloads,
 * video, share) ask for permissions through the screen.
 */
public abstract class BDBaseWebviewActivity extends BaseWebNavBarControlActivity implements PermissionCheckListener {

    @Override
    public void requestPermissions(PermissionListener listener, String... permissions) {
        PermissionCheckListener.request(this, listener, permissions);
    }
}
