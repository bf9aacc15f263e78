/*
 * Holds no constants at present; the class body is empty.
 */
package com.valsaro.minebex.bizview.util;

public class BizViewConstants {
}
