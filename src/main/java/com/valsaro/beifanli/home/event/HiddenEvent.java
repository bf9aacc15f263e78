/*
 * Carries one boolean hidden flag, set at construction but publicly writable.
 */
package com.valsaro.beifanli.home.event;

public class HiddenEvent {

	public boolean hidden;

	public HiddenEvent(boolean hidden) {
		this.hidden = hidden;
	}
}
