/*
 * Tears down a `WebView` in stages. `release` clears its clients and stops loading, then queues
 * hiding, blanking and destroying at the front of the view's own handler queue. Below KitKat it
 * also reaches by reflection into the view's internal handler, so that pending messages on it can
 * be dropped when the view is destroyed.
 */
package com.valsaro.minebex.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * 彻底的清理Webview内存
 */
public class WebViewCleaner {

    private WebView webView;
    private WebViewCallbackHandler callbackHandler;

    public void attachWebView(WebView webView) {
        this.webView = webView;
        // The reflective helper is only created below KitKat; on newer versions `callbackHandler`
        // stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            callbackHandler = new WebViewCallbackHandler(webView);
        }
    }

    /**
     * Does nothing before `attachWebView` or after a finished release.
     */
    public void release() {
        if (webView == null) return;

        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();

        // If the view has no handler, only the clients and loading are cleared; the destroy step
        // is never queued.
        if(webView.getHandler()!=null){
            // Posting at the front runs the teardown before any other message already queued.
            // Exceptions during teardown are swallowed, and the fields then stay set.
            webView.getHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.setVisibility(View.GONE);
                        webView.loadUrl("about:blank");
                        webView.destroy();
                        if (callbackHandler != null) {
                            callbackHandler.stopped = true;
                            callbackHandler.removePendingMessages();
                            callbackHandler = null;
                        }
                        webView = null;
                    } catch(Exception e){
                    }
                }
            });
        }
    }

    /**
     * A Handler that forwards messages to the provider's handler, which it finds by reflection,
     * until `stopped` is set.
     */
    private static class WebViewCallbackHandler extends Handler {

        private Handler providerHandler;
        private boolean stopped = false;
        static final int MSG_FIRST = 105;
        static final int MSG_SECOND = 107;

        private WebViewCallbackHandler(WebView webView) {
            try {
                // Reads `mProvider` from the `WebView`, then `mPrivateHandler` from that object.
                // Any missing field or failure leaves `providerHandler` null.
                Field mediaPlayerField = webView.getClass().getDeclaredField("mProvider");
                if (mediaPlayerField == null) return;

                mediaPlayerField.setAccessible(true);
                Object mediaPlayer = mediaPlayerField.get(webView);
                if (mediaPlayer == null) return;

                Field handlerField = mediaPlayer.getClass().getDeclaredField("mPrivateHandler");
                if (handlerField == null) return;
                handlerField.setAccessible(true);
                providerHandler = (Handler) handlerField.get(mediaPlayer);
            } catch (Exception e) {
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            // After `stopped`, messages are dropped. Before that, exceptions from forwarding,
            // including a null `providerHandler`, are swallowed.
            if(!stopped) {
                try {
                    providerHandler.dispatchMessage(msg);
                } catch (Exception e) {

                }
            }
        }

        /**
         * Removes only message codes 105 and 107 from the provider's handler, if one was found.
         */
        private void removePendingMessages() {
            if (providerHandler != null) {
                providerHandler.removeMessages(MSG_FIRST);
                providerHandler.removeMessages(MSG_SECOND);
            }
        }
    }

}
