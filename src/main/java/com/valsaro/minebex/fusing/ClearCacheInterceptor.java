/*
 * Default fusing step, registered first by FusingManager. It wipes cached state: a config
 * preferences file, the image cache, the OkHttp directory, web cache data and, last, the fusing
 * flag preferences.
 */
package com.valsaro.minebex.fusing;

import android.util.Log;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CacheCleaner;

public class ClearCacheInterceptor implements IFusingInterceptor {

	private static final String XML_SUFFIX = ".xml";

	@Override
	public void handleFusing() {
		Log.i(FusingManager.TAG, "handle fusing ----------------------");
		// clear sp
		CacheCleaner.clearSharedPrefFile(AppGlobals.getApplication(), "com.valsaro.minebex.config.HBConfigManager.config" + XML_SUFFIX);
		// clear image cache
		ImageLoader.clearCache(AppGlobals.getApplication());
		// clear okhttp cache
		CacheCleaner.clearExternalDir(AppGlobals.getApplication(), "/okhttp");
		// Web data is cleared before the flag file is deleted; deleting that file drops the stored
		// crash counter and crash times.
		clearWebCache();
		// clear fusing flag sp
		CacheCleaner.clearSharedPrefFile(AppGlobals.getApplication(), FusingManager.FLAG_PREF_NAME + XML_SUFFIX);
	}

	/**
	 * Clears the hybrid utils preferences and the app-private webcache directory, built from the
	 * hard-coded /data/data/<package> path.
	 */
	private void clearWebCache() {
		CacheCleaner.clearSharedPrefFile(AppGlobals.getApplication(), "hyybird_utils.xml");
		// webview缓存的存储路径
		FileUtils.deleteDirectory("/data/data/" + AppGlobals.getApplication().getPackageName() + "/webcache");
	}
}
