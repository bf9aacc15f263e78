package com.valsaro.beifanli.compat.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.minebex.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page as a tab (WebViewFragment): it opens its url and its page talks to the app through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void opensTheUrlAndAnswersABridgeCall() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        AppGlobals.context = AppGlobals.application;
        if (com.minebex.common.analyse.Analyser.peekInstance() == null) {
            com.minebex.common.analyse.Analyser.getInstance().init(AppGlobals.application, new com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://m.shop.example/tab.html");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = fragment.getWebView();
        assertEquals("https://m.shop.example/tab.html", webView.getUrl());
        HybridBridge bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        bridge.sendMessage("{\"id\":1,\"target\":\"copy\",\"data\":{\"data\":\"tab\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(1, null, true)", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
