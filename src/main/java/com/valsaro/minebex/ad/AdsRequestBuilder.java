/*
 * Gives AdsRequest a chainable API: each withX calls the parent setter and returns this typed as
 * AdsRequestBuilder, and each overridden setter routes to its withX. The super calls in the withX
 * methods are what reach the parent logic; plain calls there would loop through the overrides
 * forever.
 */
package com.valsaro.minebex.ad;

import com.valsaro.android.ads.AdsRequest;

/**
 * desc: 广告请求处理类
 * 用建造者模式创建。
 */
public class AdsRequestBuilder extends AdsRequest {

	@Override
	public AdsRequest setNoNetwork() {
		return withDefaultAds();
	}

	@Override
	public AdsRequest setAdId(int mId) {
		return withId(mId);
	}

	@Override
	public AdsRequest setKey(String mSubKey) {
		return withSubKey(mSubKey);
	}

	@Override
	public AdsRequest setFallbackKey(String backupAds) {
		return withBackupAds(backupAds);
	}

	@Override
	public AdsRequest setImmediate() {
		return withCache();
	}

	public AdsRequestBuilder withId(int mId) {
		super.setAdId(mId);
		return this;
	}

	public AdsRequestBuilder withSubKey(String mSubKey) {
		super.setKey(mSubKey);
		return this;
	}

	public AdsRequestBuilder withBackupAds(String backupAds) {
		super.setFallbackKey(backupAds);
		return this;
	}

	public AdsRequestBuilder withDefaultAds() {
		super.setNoNetwork();
		return this;
	}

	public AdsRequestBuilder withCache() {
		super.setImmediate();
		return this;
	}

}
