/*
 * Supplies AutumnListBoxFragment instances through a single factory method.
 */
package com.valsaro.minebex.bizview.autumn_box;

/**
 * Autumn fragment 工厂
 */
public interface IAutumnBoxFragmentFactory {

    AutumnListBoxFragment createListBoxFragment();
}
