/*
 * Carries one slot's parsed ads to the core helper in one of two forms: a list with an optional
 * key, or, for immediate requests, the whole key-to-list map in itemsByKey with items left null.
 */
package com.valsaro.android.ads;

import java.util.List;
import java.util.Map;

public class AdsResult<T> {
	public int adId;
	public List<T> items;
	public String key;
	public Map<String, List<T>> itemsByKey;

	public AdsResult(int adId, List<T> items, String key) {
		this(adId, items, key, null);
	}

	public AdsResult(int adId, List<T> items, String key,
			Map<String, List<T>> itemsByKey) {
		this.adId = adId;
		this.items = items;
		this.key = key;
		this.itemsByKey = itemsByKey;
	}
}
