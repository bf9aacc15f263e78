/*
 * Mutable switches for reporting and debug mode, shared by the whole process and false by default.
 */
package com.minebex.common.analyse;

public final class AnalyseFlags {

    public static boolean reportEnabled;

    public static boolean debugMode;


}
