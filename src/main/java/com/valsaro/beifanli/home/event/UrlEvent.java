/*
 * Carries a single url string; the constructor stores it as given, null included.
 */
package com.valsaro.beifanli.home.event;

public class UrlEvent {

	public String url;

	public UrlEvent(String url) {
		this.url = url;
	}
}
