/*
 * The b_2 facade under its readable name: t(tag) returns the printer for one line under that tag.
 */
package com.orhanobut.logger;

public final class Logger {

  private Logger() {
  }

  public static Printer t(String tag) {
    return b_2.b(tag);
  }
}
