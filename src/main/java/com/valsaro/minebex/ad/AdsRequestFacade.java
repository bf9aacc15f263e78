/*
 * Static entry points: createRequest returns a new builder with the id already set, while
 * preloadAds and clearAds clear the memory or disk cache through AdsCoreManager.
 */
package com.valsaro.minebex.ad;

/**
 * desc: 广告请求的入口，每次获取广告都创建新的请求。
 */
public class AdsRequestFacade {

	public static AdsRequestBuilder createRequest(int id) {
		return new AdsRequestBuilder().withId(id);
	}


	public static void preloadAds() {
		AdsCoreManager.getInstance().refresh();
	}

	public static void clearAds() {
		AdsCoreManager.getInstance().release();
	}
}
