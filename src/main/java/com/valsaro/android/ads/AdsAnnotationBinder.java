/*
 * Binds an annotated object to ad slots by reflection. The class-level HBAds annotation gives
 * plain and map slot ids, and an AdsCat field gives the category used as the key for map slots.
 * ShowAds methods give each slot's receiver and an optional fallback key. scanAnnotations needs
 * ids from loadAnnotation first, and it collects the methods before firing requests so fallback
 * keys are attached. dispatchToShowMethods later hands each AdsResult's items to the matching
 * ShowAds methods.
 */
package com.valsaro.android.ads;

import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.android.ads.annotation.AdsCat;
import com.valsaro.android.ads.annotation.HBAds;
import com.valsaro.android.ads.annotation.ShowAds;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AdsAnnotationBinder {
	public String category;
	public int[] ids;
	public int[] mapIds;
	public ArrayList<Method> showMethods;
	public SparseArray<String> backupNames = new SparseArray<String>();
	public Object target;

	public AdsAnnotationBinder(Object target) {
		this.target = target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}

	/**
	 * Reads HBAds from annotated's class, not from target, and returns whether any ids are now known.
	 */
	protected boolean loadAnnotation(Object annotated) {
		if (annotated != null) {
			HBAds hbads = annotated.getClass()
					.getAnnotation(HBAds.class);
			if (hbads != null) {
				if (hbads.value() != null) {
					ids = hbads.value();
				}
				if (hbads.mapvalue() != null) {
					mapIds = hbads.mapvalue();
				}
			}
		}
		return hasIds();
	}

	public void scanAnnotations() {
		if (target == null || !hasIds())
			return;
		readCategory();
		collectShowMethods();
		requestAll();
	}

	public void readCategory() {
		if (!TextUtils.isEmpty(this.category))
			return;
		// If several fields carry AdsCat, the last one read wins; a null field value becomes the
		// text "null" through String.valueOf.
		for (Field field : target.getClass().getDeclaredFields()) {
			if (!field.isAnnotationPresent(AdsCat.class))
				continue;
			field.setAccessible(true);
			try {
				this.category = String.valueOf(field.get(target));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean hasIds() {
		if ((ids != null && ids.length > 0)
				|| (mapIds != null && mapIds.length > 0))
			return true;
		return false;
	}

	/**
	 * Runs once per binder. Every ShowAds method is kept for dispatch, but only those with a
	 * non-zero id and a non-empty backup register a fallback key.
	 */
	public void collectShowMethods() {
		if (showMethods != null && !showMethods.isEmpty())
			return;
		showMethods = new ArrayList<Method>();
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(ShowAds.class)) {
				showMethods.add(method);
				ShowAds showAds = method
						.getAnnotation(ShowAds.class);
				String backupName = showAds.backup();
				int adId = showAds.id();
				if (adId == 0 || TextUtils.isEmpty(backupName))
					continue;
				backupNames.put(adId, backupName);
			}
		}
	}

	private void requestAll() {
		if (ids != null) {
			for (int adId : ids) {
				requestAd(adId);
			}
		}
		if (mapIds != null) {
			for (int adId : mapIds) {
				requestAdWith(adId, true);
			}
		}
	}

	public void requestAd(int adId) {
		requestAdWith(adId, false);
	}

	/**
	 * Ids of zero or below are ignored. A map slot gets the category as its key, which makes the
	 * request loadable only when the category is non-empty.
	 */
	public void requestAdWith(int adId, boolean isLoadable) {
		if (adId <= 0)
			return;
		AdsRequest request = new AdsRequest().setAdId(adId);
		if (!TextUtils.isEmpty(backupNames.get(adId))) {
			request.setFallbackKey(backupNames.get(adId));
		}
		if (isLoadable) {
			request.setKey(category).fire();
		} else {
			request.fire();
		}
	}

	/**
	 * Keyed results are accepted only when the key equals this binder's category, and showMethods
	 * must already be collected. The items are copied into a new list, which each ShowAds method
	 * with the same id receives as its single argument; reflection failures are logged.
	 */
	public void dispatchToShowMethods(AdsResult result) {
		boolean isLoadable = !TextUtils.isEmpty(result.key);
		if (result == null || result.adId == 0 || result.items == null
				|| (isLoadable && !TextUtils.equals(result.key, this.category)))
			return;
		List<Object> adObjects = new ArrayList<>();
		adObjects.addAll(result.items);
		for (Method method : showMethods) {
			ShowAds showAds = method.getAnnotation(ShowAds.class);
			int methodAdId = showAds.id();
			if (result.adId != methodAdId)
				continue;
			try {
				method.setAccessible(true);
				method.invoke(target, adObjects);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
