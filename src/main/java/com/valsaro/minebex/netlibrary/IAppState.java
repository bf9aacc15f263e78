/*
 * Reports the app's lifecycle state as one of the three integer constants.
 */
package com.valsaro.minebex.netlibrary;

public interface IAppState {
	int STATE_ACTIVE = 0;
	int STATE_INACTIVE = 1;
	int STATE_BACKGROUND = 2;

	int getState();
}
