/*
 * Static facade that forwards every call to one Printer created at class load, so all callers
 * share that instance.
 */
package com.orhanobut.logger;

public final class b_2 {

  private static final int b = 2;
  private static final String c = "PRETTYLOGGER";

  private static final Printer a = new c();

  private b_2() {
  }

  /**
   * Without a tag, PRETTYLOGGER is passed. b(tag) passes a method count of 2, and a(int) passes a
   * null tag.
   */
  public static e a() {
    return a.init(c);
  }

  public static e a(String tag) {
    return a.init(tag);
  }

  public static Printer b(String tag) {
    return a.t(tag, b);
  }

  public static Printer a(int methodCount) {
    return a.t(null, methodCount);
  }

  public static Printer a(String tag, int methodCount) {
    return a.t(tag, methodCount);
  }

  public static void a(String format, Object... args) {
    a.d(format, args);
  }

  public static void b(String format, Object... args) {
    a.e(null, format, args);
  }

  public static void a(Throwable throwable, String format, Object... args) {
    a.e(throwable, format, args);
  }

  /**
   * Letters do not carry over: c forwards to i, d to v, e to w, c(String) to json, d(String) to xml.
   */
  public static void c(String format, Object... args) {
    a.i(format, args);
  }

  public static void d(String format, Object... args) {
    a.v(format, args);
  }

  public static void e(String format, Object... args) {
    a.w(format, args);
  }

  public static void f(String tag, Object... message) {
    a.wtf(tag, message);
  }

  public static void c(String json) {
    a.json(json);
  }

  public static void d(String xml) {
    a.xml(xml);
  }
}
