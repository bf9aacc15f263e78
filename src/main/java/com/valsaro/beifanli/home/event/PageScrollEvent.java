/*
 * Carries a page position, a fractional offset and a pixel offset, all three set only through the
 * constructor.
 */
package com.valsaro.beifanli.home.event;

public class PageScrollEvent {

	public int position;
	public float offset;
	public int pixelOffset;
	public PageScrollEvent(int position, float offset, int pixelOffset) {
		this.position = position;
		this.offset = offset;
		this.pixelOffset = pixelOffset;
	}
}
