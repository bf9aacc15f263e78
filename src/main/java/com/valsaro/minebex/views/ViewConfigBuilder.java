/*
 * Holds view settings (size, enabled flag, request code, maximum count) in one shared instance
 * whose setters chain.
 */
package com.valsaro.minebex.views;

/**
 * Parameter builder of view
 * 
 */
public final class ViewConfigBuilder {

	private static final int DEFAULT_MAX_COUNT = 11;
	/**
	 * -1 marks a size or request code that was never set.
	 */
	int width = -1;
	int height = -1;
	boolean enabled = false;
	int requestCode = -1;
	int maxCount = DEFAULT_MAX_COUNT;

	private ViewConfigBuilder() {
	}

	public ViewConfigBuilder setSize(int px) {
		width = px;
		height = px;
		return this;
	}

	public ViewConfigBuilder setWidth(int px) {
		width = px;
		return this;
	}

	public ViewConfigBuilder setHeight(int px) {
		height = px;
		return this;
	}

	public ViewConfigBuilder setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public ViewConfigBuilder setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public ViewConfigBuilder setMaxCount(int max) {
		maxCount = max;
		return this;
	}

	/**
	 * The JVM initialises this holder once, on the first getInstance call, and every caller then
	 * shares the same object and sees settings left by earlier callers.
	 */
	private static class InstanceHolder {
		static final ViewConfigBuilder INSTANCE = new ViewConfigBuilder();
	}

	public static ViewConfigBuilder getInstance() {
		return InstanceHolder.INSTANCE;
	}

}
