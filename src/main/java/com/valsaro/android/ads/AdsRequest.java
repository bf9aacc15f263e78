/*
 * Fluent description of one slot request, handed to the AdsManager singleton by fire(). A
 * non-empty key or the immediate flag makes it loadable, meaning its data is a JSON object of
 * lists rather than a single array.
 */
package com.valsaro.android.ads;

import android.text.TextUtils;

public class AdsRequest {
	public int adId;
	public String key;
	public String fallbackKey;
	/**
	 * A noNetwork request skips cache lookups in load and is never cached after a fetch.
	 */
	public boolean noNetwork = false;
	public boolean preferPersisted = false;
	protected boolean immediate = false;

	public AdsRequest setAdId(int adId) {
		this.adId = adId;
		return this;
	}

	public AdsRequest setKey(String key) {
		this.key = key;
		return this;
	}

	public AdsRequest setFallbackKey(String fallbackKey) {
		this.fallbackKey = fallbackKey;
		return this;
	}

	public AdsRequest setNoNetwork() {
		this.noNetwork = true;
		return this;
	}

	public AdsRequest setPreferPersisted() {
		this.preferPersisted = true;
		return this;
	}

	public AdsRequest setImmediate() {
		this.immediate = true;
		return this;
	}

	public boolean isImmediate() {
		return immediate;
	}

	public boolean isLoadable() {
		return immediate || !TextUtils.isEmpty(key);
	}

	public void fire() {
		AdsManager.getInstance().load(this);
	}
}
