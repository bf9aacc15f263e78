/*
 * Receives an error raised while a Weex snapshot renders: HybridActionGenerateWeexSnapshot puts one
 * into the instance's user-track params under "error", and its components (PosterView,
 * BBDialogView) report through it.
 */
package com.valsaro.minebex.util;

public interface ErrorReport {

    void report(int code, String msg);
}
