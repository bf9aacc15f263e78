/*
 * Carries one public, mutable text string that callers read and write directly.
 */
package com.valsaro.beifanli.base.event;

public class PayloadHolder {
    public String text;
}
