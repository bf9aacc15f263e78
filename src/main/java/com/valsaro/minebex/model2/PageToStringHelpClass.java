/*
 * Plain holder that pairs an ids string with arbitrary track_data.
 */
package com.valsaro.minebex.model2;

public class PageToStringHelpClass{
    public String ids;
    public Object track_data;
}
