/*
 * Static entry point that routes beibeiaction URIs to the actions that ActionBundle loads. init
 * stores the context and starts an asynchronous load, and any lookup before that load finishes
 * loads synchronously. dispatch runs the matches with a callback, while collectResults and its
 * wrappers run them synchronously and gather their return values.
 */
package com.valsaro.minebex.core;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MineBexActionManager {

	public static final String SCHEME = "beibeiaction";
	
	public static interface OnCompleteListener{
		void onComplete();
	}
	
	private static Context context;
	
	/**
	 * Without init, falls back to the application returned reflectively by
	 * android.app.ActivityThread.currentApplication; on failure it prints the error and returns
	 * null.
	 */
	public static Context getContext() {
		if (context == null) {
			try {
				Class<?> activityThread = Class.forName("android.app.ActivityThread");
				Method m = activityThread.getMethod("currentApplication");
				context = (Context)m.invoke(null, (Object[])null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return context;
	}
	
	public static void dispatch(String uri, Callback callback) {
		// With no callback, no bundle runs at all.
		if (callback == null) {
			return;
		}
		List<ActionBundle> bundles = findBundles(uri);
		if (bundles != null && bundles.size() > 0) {
			for(ActionBundle bundle : bundles) {
				bundle.runWithCallback(callback);
			}
		}
	}
	
	public static List<Object> collectResults(String uri) {
		List<Object> results = new ArrayList<Object>();
		List<ActionBundle> bundles = findBundles(uri);
		if (bundles != null && bundles.size() > 0) {
			for(ActionBundle bundle : bundles) {
				Object result = bundle.runForResult();
				// Null results are dropped, including those from callback-style or failed actions,
				// so the list may be shorter than the number of matches.
				if (result != null) {
					results.add(result);
				}
			}
		}
		return results;
	}
	
	public static Object getFirstResult(String uri) {
		List<Object> results = collectResults(uri);
		if (!results.isEmpty()) {
			return results.get(0);
		}
		return null;
	}
	
	public static void invoke(String uri) {
		collectResults(uri);
	}
	
	private static List<ActionBundle> findBundles(String uri) {
		return ActionBundle.findMatching(Uri.parse(uri));
	}

	public static void init(Context cx, OnCompleteListener listener) {
		MineBexActionManager.context = cx;
		ActionBundle.load(listener);
	}
}
