package com.valsaro.beifanli.mine.misc;

/**
 * Empty class with no members; it holds no state or behavior.
 */
public class MinePlaceholder {

}
