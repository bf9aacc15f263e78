/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.valsaro.minebex.model;

public class AdapterItem {
}
