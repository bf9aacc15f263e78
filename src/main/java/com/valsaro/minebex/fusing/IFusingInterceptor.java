/*
 * One cleanup step, run by doFusing on a background thread once fusing fires.
 */
package com.valsaro.minebex.fusing;

public interface IFusingInterceptor {

	void handleFusing();

}
