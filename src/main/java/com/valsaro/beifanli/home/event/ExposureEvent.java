/*
 * Pairs an int count with an exposure flag, both set at construction.
 */
package com.valsaro.beifanli.home.event;

public class ExposureEvent {

	public int num;
	public boolean exposure;

	public ExposureEvent(int num, boolean exposure) {
		this.num = num;
		this.exposure = exposure;
	}
}
