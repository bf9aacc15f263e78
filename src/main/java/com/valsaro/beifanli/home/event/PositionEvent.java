/*
 * Carries a single int position, set once by the constructor.
 */
package com.valsaro.beifanli.home.event;

public class PositionEvent {

	// 传递的位置
	public int position;

	public PositionEvent(int position) {
		this.position = position;
	}
}
