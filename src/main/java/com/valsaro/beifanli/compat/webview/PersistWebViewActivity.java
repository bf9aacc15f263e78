/*
 * Web page activity for customer service and help pages. It defaults to the configured service URL
 * and opens links through HBRouter when it can. An AppExitEvent posted on EventBus makes it finish
 * through a handler message with code 1000. The static isForeground and activeClassName fields
 * show other code whether it is on screen. Navigation helpers use the current URL to decide
 * whether to finish, go back inside the WebView or return to the service page. Screenshots taken
 * on service pages are uploaded, and the resulting image URL is passed to a page script function.
 */
package com.valsaro.beifanli.compat.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.beifanli.base.config.ConfigManager;
import com.valsaro.beifanli.base.event.AppExitEvent;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.activity.HomeActivity;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

@PageTag
public class PersistWebViewActivity extends WebViewActivity {
    /**
     * Static and written only in onResume and onPause, so it reflects whichever instance last
     * resumed or paused.
     */
    public static boolean isForeground = false;

    public static String activeClassName = "com.valsaro.beifanli.compat.webview.PersistWebViewActivity";

    /**
     * EventBus calls onEventMainThread on the main thread. The pending message is removed first so
     * only one finish request is queued.
     */
    private class AppExitSubscriber {
        public void onEventMainThread(AppExitEvent appExitEvent) {
            handler.removeMessages(1000);
            handler.sendEmptyMessage(1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String routerTarget = HBRouter.getString(bundle, "router_target");

        // url is chosen before super.onCreate runs: the service URL, unless the intent has
        // router_target and a non-empty url extra.
        url = ConfigManager.getInstance().getCustomerServiceUrl();
        if (routerTarget != null) {
            String _url = HBRouter.getString(bundle, "url");
            if (!TextUtils.isEmpty(_url)) {
                url = _url;
            }
        }
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        pullToRefreshWebView.disablePullToRefresh();

        // Drops any exit message left from before creation, then subscribes to AppExitEvent;
        // onDestroy unsubscribes.
        handler.removeMessages(1000);
        exitSubscriber = new AppExitSubscriber();
        EventBus.getDefault().register(exitSubscriber);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent cancels a pending exit message, so the activity stays open.
        handler.removeMessages(1000);
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Reaching the service URL sets the page title before routing is tried.
        if (TextUtils.equals(url, ConfigManager.getInstance().getCustomerServiceUrl())) {
            setCenterTitle("客服与帮助");
        }

        // Links that HBRouter can open are taken out of the WebView; all other links go to the
        // superclass.
        if (openRouterUrl(url, this)) {
            return true;
        }

        return super.shouldOverrideUrl(view, url);
    }

    public boolean openRouterUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Bundle bundle = new Bundle();
            // 记录上一页面
            bundle.putString("pre_activity", getClass().getName());
            // pre_activity tells the target which page opened it. Any Throwable from routing is
            // swallowed and treated as not handled.
            if (HBRouter.open(context, url, bundle)) {
                LogUtils.info("HBRouter", "Hit Directly Open url = " + url);
                return true;
            }
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    @Override
    protected void onPageFinishedInternal(WebView view, String url) {
        super.onPageFinishedInternal(view, url);
        // Clearing history on the service page means back navigation cannot return to pages
        // visited before it.
        if (TextUtils.equals(url, ConfigManager.getInstance().getCustomerServiceUrl())) {
            if (webView != null) {
                webView.clearHistory();
            }
        }
        // The options menu is rebuilt after every finished page load.
        invalidateOptionsMenu();
    }

    @Deprecated
    protected void getNegativeCallback() {
        // Opens HomeActivity with the tab extra set to 4.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("tab", 4);
        startActivity(intent);
    }

    private AppExitSubscriber exitSubscriber;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built on the main looper when the activity is constructed; message
            // 1000 finishes the activity.
            if (msg.what == 1000) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, pending exit messages are cleared and the subscriber is
        // unregistered. The field is then nulled so unregistration happens only once.
        handler.removeMessages(1000);
        if (exitSubscriber != null) {
            EventBus.getDefault().unregister(exitSubscriber);
            exitSubscriber = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The id comes from this module's R and is handled as back navigation.
        if (id == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * url is the screenshot source given to the uploader. Nothing happens unless the WebView shows
     * the service URL, the myService help page or the robot shop page. After the upload to the
     * "beiimg" directory, the page's screenCapture function receives the image URL, through
     * evaluateJavascript on API 19 and later or a javascript: URL before that. Upload errors are
     * ignored.
     */
    public void onScreenShot(String url) {
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            String currentUrl = webView.getUrl();
            if (currentUrl.contains(ConfigManager.getInstance().getCustomerServiceUrl())
                    || currentUrl.contains("help/myService.html") ||
                    currentUrl.contains("robot_shop.html")) {
                ImageUploadHelper.uploadToDir(url, new ImageUploadHelper.UploadListener() {
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String filePath, String imgUrl) {
                        String javascript = String.format("javascript:screenCapture('%s')", imgUrl);
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (webView != null) {
                                webView.evaluateJavascript(javascript, null);
                            }
                        } else {
                            if (webView != null) {
                                webView.loadUrl(javascript);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }

                    public void onFinish() {

                    }
                }, "beiimg");
            }
        }
    }

    /**
     * There are three outcomes. A service or myService URL that is not the robot shop finishes the
     * activity. A URL matching the service pattern closes with listeners, except the product and
     * order consult pages, which go back in the WebView when they can and otherwise finish. Any
     * other URL finishes. Example: the product consult page with history goes back one page.
     */
    protected void normalizeUrlScheme() {
        // 如果是客服的链接直接关闭
        if (webView != null && webView.getUrl() != null
                && (webView.getUrl().contains(ConfigManager.getInstance().getCustomerServiceUrl())
                || webView.getUrl().contains("help/myService.html"))
                && !webView.getUrl().contains("robot_shop.html")) {
            finish();
        } else if (isServicePage()) {
            // 商品咨询或订单咨询页面则后退而不是关闭
            String url = webView.getUrl();
            if (!TextUtils.equals(url, "http://m.shop.example/help/product-consult.html")
                    && !TextUtils.equals(url, "http://m.shop.example/help/order-consult.html")) {
                closeWithListeners();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * Only finishes the activity.
     */
    public void setupWindow() {
        finish();
    }

    /**
     * Reloads the customer service page.
     */
    public void tryHandleUrlInternally() {
        cancelPendingMessages();
    }

    /**
     * Asks whether to keep the conversation. The negative button finishes the activity, and the
     * positive button reloads the service page.
     */
    protected void requestShareContent() {
        new AlertDialog.Builder(this)
                .setTitle("提醒").setMessage("是否保留当前对话?")
                .setNegativeButton("我待会还要咨询",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        })
                .setPositiveButton("结束对话", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelPendingMessages();
                    }
                }).create().show();
    }

    private void cancelPendingMessages() {
        if (webView != null) {
            webView.loadUrl(ConfigManager.getInstance().getCustomerServiceUrl());//返回客服页面
        }
    }

    /**
     * Logs the current URL at error level before matching.
     */
    private boolean isServicePage() {
        if (webView == null) {
            return false;
        }
        Log.e("webView.getUrl()", "" + webView.getUrl());
        return matchesServicePattern(webView.getUrl());
    }

    /**
     * Pattern.matches needs the whole URL to match the cached expression. A null or invalid
     * expression throws, and that is reported as no match.
     */
    private boolean matchesServicePattern(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String reg = ConfigManager.getInstance().getLive800CachedReg();
            //非法正则，会抛出异常
            return Pattern.matches(reg, url);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on each resume so that readers see this class name.
        activeClassName = PersistWebViewActivity.class.getName();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }
}
