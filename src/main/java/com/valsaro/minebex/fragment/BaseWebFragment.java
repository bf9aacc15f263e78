/*
 * Hosts a single WebView built in onCreateView. It loads either the url argument, passed through
 * WebCacheUtils.toHttps, or else the content argument as HTML. MyWebViewClient hands navigations
 * to CommonUtils.handleUrl, serves cached files for the URLs that WebCacheUtils maps, and notifies
 * a WebFragmentCallback host when the first page finishes. The view carries a generated id tag,
 * which onDestroyView unregisters from RegisterManager before releasing the WebViewCleaner.
 * LifeCycle listeners added through addListener can be told of share success when a ShareChannel
 * event arrives.
 */
package com.valsaro.minebex.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minebex.common.share.event.ShareChannel;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.communication.RegisterManager;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.WebViewCleaner;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseWebFragment extends BaseFragment implements LifeCycleListener {

	private WebView mWebView;
	private List<LifeCycle> listeners;
	private String mUrl;
	private String mContent;

    private WebViewCleaner mWebViewUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without arguments, mUrl and mContent stay null, so onCreateView loads nothing.
        if (getArguments() == null) { return; }
        mUrl = WebCacheUtils.toHttps(getArguments().getString("url"));
		mContent = getArguments().getString("content");


	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mWebView = new WebView(getActivity());
        // The millisecond time makes the tag differ for each view creation; onDestroyView reads it
        // back to unregister the id.
        String webTag = "communication_web_" + System.currentTimeMillis();
        mWebView.setTag(R.string.communication_web_id_key, webTag);

        mWebViewUtils = new WebViewCleaner();
        mWebViewUtils.attachWebView(mWebView);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(getActivity().getDir("cache", 0).getPath());

		HybridBridge events = new HybridBridge(mWebView, getActivity());
		mWebView.addJavascriptInterface(events, "WebViewJavascriptBridge");
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// The brand name and app version are appended to the default user agent. A failure
			// here, or in setting the mixed content mode, is only printed, and setup continues.
			String userAgent = settings.getUserAgentString();
			userAgent += String.format(" Hybrid/1.0.1 %s/%s (Android)",
					MinebexConfig.brandName, DeviceInfo.getVersionName(getActivity()));
            settings.setUserAgentString(userAgent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyWebViewClient client = new MyWebViewClient(getActivity());
		mWebView.setWebViewClient(client);
		// A non-empty URL wins; the content is loaded only when the URL is empty, with about:blank
		// as the base.
		if (!TextUtils.isEmpty(mUrl))
			mWebView.loadUrl(mUrl);
		else if (!TextUtils.isEmpty(mContent))
			mWebView.loadDataWithBaseURL("about:blank", mContent, "text/html", "UTF-8", null);
		return mWebView;
	}

    /**
     * Holds the context weakly, so the client does not keep it reachable after it is gone.
     */
    private static class MyWebViewClient extends WebViewClient {
		private WeakReference<Context> mContext;

		private MyWebViewClient(Context context) {
            mContext = new WeakReference<>(context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Every path returns true, so the WebView never loads a link itself. When the context
            // is gone, the link is simply dropped.
            if (mContext.get() == null) { return true; }
            if (!CommonUtils.handleUrl(url, mContext.get())) {
			}
			return true;
		}

		/**
		 * The flag is per client instance, so onFirstPageFinished fires once, for the first
		 * completed page of this WebView.
		 */
		private boolean firstPage = true;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (firstPage){
				Context context = mContext.get();
				if (context instanceof WebFragmentCallback){
					((WebFragmentCallback) context).onFirstPageFinished();
				}
				firstPage = false;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			String mimeType = WebCacheUtils.getMimeType(url);
			String path = WebCacheUtils.getCachedPath(url);
			if (!TextUtils.isEmpty(path)) {
				FileInputStream inputStream = FileUtils.openInputStream(path.replace("file://", ""));
				return new WebResourceResponse(mimeType, "UTF-8", inputStream);
			}

			return super.shouldInterceptRequest(view, url);
		}
	}

    @Override
    public void onDestroyView() {
        // The tag must be read before mWebView is nulled below. The superclass call comes last, so
        // BaseFragment's cleanup runs after the WebView is released.
        if (mWebView != null) {
            String webId = (String) mWebView.getTag(R.string.communication_web_id_key);
            RegisterManager.getInstance().unregisterId(webId);
        }

        mWebViewUtils.release();
        mWebViewUtils = null;
        mWebView = null;

        super.onDestroyView();
    }

    @Override
	public void addListener(LifeCycle listener) {
		// The list is created on the first add; removeListener before any add does nothing.
		if (listeners == null)
			listeners = new ArrayList<LifeCycle>();
		listeners.add(listener);
	}

	@Override
	public void removeListener(LifeCycle listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	public void onEventMainThread(ShareChannel event) {
		// Only a ShareChannel of type 0 is handled. Each registered listener that also implements
		// OnShareListener gets shareSuccess(true).
		if (event.type == 0) {
			if (listeners != null) {
				for (LifeCycle listener : listeners) {
					if ((listener instanceof LifeCycle.OnShareListener)) {
						LifeCycle.OnShareListener shareListener = (LifeCycle.OnShareListener) listener;
						shareListener.shareSuccess(true);
					}
				}
			}
		}

	}

	public interface WebFragmentCallback{
		void onFirstPageFinished();
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void refreshContent(String content) {
		// Any content starting with "http" is treated as a URL, which also covers "https";
		// anything else is loaded as HTML. Content equal to the last value of its kind is skipped.
		// Otherwise the new value is stored, so later calls compare against it.
		if (TextUtils.isEmpty(content) || mWebView == null) {
			return;
		} else if (content.startsWith("http") || content.startsWith("https")) {
			if (TextUtils.equals(content, mUrl)) {
				return;
			}
			mUrl = content;
			mWebView.loadUrl(content);
		} else {
			if (TextUtils.equals(content, mContent)) {
				return;
			}
			mContent = content;
			mWebView.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8", null);
		}
	}
}
