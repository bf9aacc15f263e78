/*
 * Shows one web page whose address comes from the web_view_url intent extra. A loading dialog is
 * visible from start until a page finishes. Both the toolbar back icon and the hardware back key
 * step back through the WebView's history before leaving the activity. JavaScript and zoom are
 * enabled, while saved passwords and file access are turned off.
 */
package com.minebex.android.feedback.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.minebex.android.feedback.R;
import com.minebex.android.feedback.widget.LoadingDialog;

public class FeedbackWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private LoadingDialog loadingDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_web_view_activity);
        findViewById(R.id.iv_back).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, "正在加载中...");
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        // Below API 19 these built-in bridge objects are removed, because older WebView versions
        // exposed them to page JavaScript.
        if (Build.VERSION.SDK_INT < 19) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        WebSettings settings = webView.getSettings();
        // Wide viewport together with overview mode scales desktop-width pages to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Shown before loadUrl. MyWebViewClient closes it when a page finishes, and onDestroy
        // closes it if it is still showing.
        loadingDialog.show();

        String webViewUrl = getIntent().getStringExtra("web_view_url");
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(webViewUrl);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // With no history left, the icon behaves like the system back key.
                onBackPressed();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while history remains. Otherwise default handling finishes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        webView.destroy();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The isShowing check makes later onPageFinished calls, such as after going back, do nothing.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
