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
    return a.a(c);
  }

  public static e a(String tag) {
    return a.a(tag);
  }

  public static Printer b(String tag) {
    return a.a(tag, b);
  }

  public static Printer a(int methodCount) {
    return a.a(null, methodCount);
  }

  public static Printer a(String tag, int methodCount) {
    return a.a(tag, methodCount);
  }

  public static void a(String format, Object... args) {
    a.a(format, args);
  }

  public static void b(String format, Object... args) {
    a.a(null, format, args);
  }

  public static void a(Throwable throwable, String format, Object... args) {
    a.a(throwable, format, args);
  }

  /**
   * Letters do not carry over: c forwards to d, d to e, e to c, c(String) to b, d(String) to c.
   */
  public static void c(String format, Object... args) {
    a.d(format, args);
  }

  public static void d(String format, Object... args) {
    a.e(format, args);
  }

  public static void e(String format, Object... args) {
    a.c(format, args);
  }

  public static void f(String tag, Object... message) {
    a.f(tag, message);
  }

  public static void c(String json) {
    a.b(json);
  }

  public static void d(String xml) {
    a.c(xml);
  }
}
