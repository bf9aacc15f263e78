/*
 * Static facade that forwards every call to one Printer created at class load, so all callers
 * share that instance.
 */
package com.orhanobut.logger;

public final class Logger {

  private static final int DEFAULT_METHOD_COUNT = 2;
  private static final String DEFAULT_TAG = "PRETTYLOGGER";

  private static final Printer printer = new LoggerPrinter();

  private Logger() {
  }

  /**
   * Without a tag, PRETTYLOGGER is passed. t(tag) passes a method count of 2, and t(int) passes a
   * null tag.
   */
  public static Settings init() {
    return printer.init(DEFAULT_TAG);
  }

  public static Settings init(String tag) {
    return printer.init(tag);
  }

  public static Printer t(String tag) {
    return printer.t(tag, DEFAULT_METHOD_COUNT);
  }

  public static Printer t(int methodCount) {
    return printer.t(null, methodCount);
  }

  public static Printer t(String tag, int methodCount) {
    return printer.t(tag, methodCount);
  }

  public static void d(String format, Object... args) {
    printer.d(format, args);
  }

  public static void e(String format, Object... args) {
    printer.e(null, format, args);
  }

  public static void e(Throwable throwable, String format, Object... args) {
    printer.e(throwable, format, args);
  }

  /**
   * Each level forwards to the printer's method of the same name.
   */
  public static void i(String format, Object... args) {
    printer.i(format, args);
  }

  public static void v(String format, Object... args) {
    printer.v(format, args);
  }

  public static void w(String format, Object... args) {
    printer.w(format, args);
  }

  public static void wtf(String tag, Object... message) {
    printer.wtf(tag, message);
  }

  public static void json(String json) {
    printer.json(json);
  }

  public static void xml(String xml) {
    printer.xml(xml);
  }
}
