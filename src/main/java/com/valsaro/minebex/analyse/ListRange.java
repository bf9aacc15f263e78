/*
 * First and last adapter positions that ListPageLifeCycleListener remembers for one list between
 * reports.
 */
package com.valsaro.minebex.analyse;

public class ListRange {
    public int firstPosition;
    public int lastPosition;
}
