/*
 * Builds the text of a crash record: when, where (process, app version, device) and the full
 * stack trace with its causes.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.os.Build;

import com.valsaro.minebex.AppGlobals;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Assembles a plain-text crash report: a timestamp from TimeUtils.formatMillis, then process and
 * app version when AppGlobals has an application, then the device's maker, model and Android
 * release, and last the printed stack trace with its causes.
 */
public class ExceptionParseUtils {

    public static String buildCrashLog(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(TimeUtils.formatMillis(System.currentTimeMillis())).append('\n');
        Context context = AppGlobals.getApplication();
        // Without an application context the process and version lines are left out, and the
        // report still carries time, device and trace.
        if (context != null) {
            sb.append("process: ").append(CommonUtils.getCurrentProcessName(context)).append('\n');
            sb.append("version: ").append(DeviceInfo.getVersionName(context))
                    .append(" (").append(DeviceInfo.getVersionCode(context)).append(")\n");
        }
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n');
        StringWriter sw = new StringWriter();
        // A null throwable leaves the writer empty, so the report ends after the device line.
        if (ex != null) {
            ex.printStackTrace(new PrintWriter(sw));
        }
        sb.append(sw);
        return sb.toString();
    }
}
