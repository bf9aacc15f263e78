/*
 * Base for web-page screens. onCreate turns off swipe-back when the disablePanBack extra asks for
 * it. getData returns the intent extras merged with every url query parameter that starts with
 * app_, with the prefix dropped. Subclasses read nav and status bar settings from that Bundle with
 * the keys declared here.
 */
package com.valsaro.minebex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.DeviceInfo;

import java.util.Set;

public abstract class WebBaseActivity extends BaseSwipeBackActivity {

    /**
     * 加载链接url
     */
    protected final static String KEY_OF_URL = "url";

    /**
     * 是否隐藏导航条
     * true or 1:隐藏
     * 默认显示导航条
     */
    protected static final String KEY_HIDDEN_NAV_BAR = "navigationBarHidden";
    protected static final String VALUE_HIDDEN_NAV_BAR = "true";
    protected static final String VALUE_HIDDEN_NAV_BAR_2 = "1";
    @Deprecated
    protected static final String KEY_HIDDEN_NAV_BAR_OLD = "hide_nav_bar";

    /**
     * 是否隐藏状态条
     * true or 1:隐藏
     * 默认显示状态条
     */
    protected static final String KEY_HIDDEN_STATUS_BAR = "statusBarHidden";
    protected static final String VALUE_HIDDEN_STATUS_BAR = "true";
    protected static final String VALUE_HIDDEN_STATUS_BAR_2 = "1";
    @Deprecated
    protected static final String KEY_HIDDEN_STATUS_BAR_OLD = "hide_status_view";

    /**
     * 状态条图标是否黑色
     * 0:黑色
     */
    protected static final String KEY_STATUS_BAR_BLACK_ICON = "statusBarStyle";
    protected static final String VALUE_STATUS_BAR_BLACK_ICON = "0";
    @Deprecated
    protected static final String KEY_STATUS_BAR_BLACK_ICON_OLD = "status_bar_style";

    /**
     * Query parameters with this prefix are copied into getData()'s Bundle under their name
     * without it.
     */
    protected static final String PREFIX_JS_URL_PARAMS = "app_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // disablePanBack 为 true 或 "1"/"true" 时禁止滑动返回
            if (intent.getBooleanExtra("disablePanBack", false) || TextUtils.equals(intent.getStringExtra("disablePanBack"), "1")
                    || TextUtils.equals(intent.getStringExtra("disablePanBack"), "true")) {
                setSwipeBackEnable(false);
            }
        }
    }

    /**
     * 取出数据，并把url中以app_开头的参数（去掉前缀）补充到Bundle中
     *
     * @return Bundle
     */
    protected Bundle getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // No extras gives an empty Bundle, so getData never returns null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (bundle.containsKey(KEY_OF_URL)) {
            String urlStr = bundle.getString(KEY_OF_URL);

            try {
                Uri url = Uri.parse(urlStr);
                Set<String> args = url.getQueryParameterNames();
                if (args != null && args.size() > 0) {
                    for (String arg : args) {
                        if (arg.startsWith(PREFIX_JS_URL_PARAMS)) {
                            // Example: a url whose query has app_title=Shop adds title "Shop";
                            // replaceFirst takes the prefix as a regex, which here matches
                            // literally.
                            String key = arg.replaceFirst(PREFIX_JS_URL_PARAMS, "");
                            // An extra that is already non-empty wins over the url value.
                            if (TextUtils.isEmpty(bundle.getString(key))) {
                                bundle.putString(key, url.getQueryParameter(arg));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On a failure, such as a null url or a non-hierarchical one that
                // getQueryParameterNames rejects, the activity is finished but the extras gathered
                // so far are still returned.
                e.printStackTrace();
                finish();
                if (DeviceInfo.isDebuggable()) {
                    Toast.makeText(AppGlobals.application, "url格式错误:" + urlStr, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return bundle;
    }

    public void removeAllSpecifyListener(Class tClass) {

    }

}
