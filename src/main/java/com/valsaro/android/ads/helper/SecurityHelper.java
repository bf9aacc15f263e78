/*
 * Declares a pair of String-to-String methods, encrypt and decrypt.
 */
package com.valsaro.android.ads.helper;

public interface SecurityHelper {
	String encrypt(String input);

	String decrypt(String input);
}
