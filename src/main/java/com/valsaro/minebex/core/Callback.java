/*
 * Receives the outcome of an action started through dispatch.
 */
package com.valsaro.minebex.core;

public interface Callback {

	void onFinish();
	
	void onSuccess(Action action, Object result);
	
	void onError(Action action, Throwable t);
	
}
