/*
 * Carries a single int color value, set by the constructor.
 */
package com.valsaro.beifanli.home.event;

public class ColorEvent {
	// 传递的颜色
	public int color;

	public ColorEvent(int color) {
		this.color = color;
	}
}
