/*
 * Renders a Throwable as printStackTrace text in memory; flushing the PrintWriter before reading
 * the StringWriter makes sure no buffered output is lost.
 */
package com.valsaro.android.hbpatch.app.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

    /**
     * The throwable's stack trace as printed, causes included; "" for null.
     */
    public static String throwableToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
