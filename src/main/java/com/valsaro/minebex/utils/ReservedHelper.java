/*
 * Declares an empty class with no fields or methods.
 */
package com.valsaro.minebex.utils;

public class ReservedHelper {
}
