package com.valsaro.beifanli.base.activity;

import com.valsaro.minebex.activity.BaseWebNavBarControlActivity;

/**
 * 基类：App的H5页面
 * The app's web screens (WebViewActivity and its subclasses) on the framework's web base with its
 * top bar; the layout is the framework's activity_webview_page.
 */
public abstract class BDBaseWebviewActivity extends BaseWebNavBarControlActivity {
}
