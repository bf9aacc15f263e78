/*
 * Declares an empty public class with no fields or methods.
 */
package com.valsaro.beifanli.compat.stub;

public class EmptyHolder {
}
