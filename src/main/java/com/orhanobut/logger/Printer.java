/*
 * What the b_2 facade logs through: a(tag) sets the default tag and returns the settings, a(tag,
 * count) picks a tag for the next line; then one method per level (a debug, b error, c warn, d info,
 * e verbose, f assert), the Throwable form of a, and b/c of a single string for JSON and XML.
 */
package com.orhanobut.logger;

public interface Printer {

  e a(String tag);

  Printer a(String tag, int methodCount);

  void a(String message, Object... args);

  void a(Throwable throwable, String message, Object... args);

  void b(String message, Object... args);

  void c(String message, Object... args);

  void d(String message, Object... args);

  void e(String message, Object... args);

  void f(String message, Object... args);

  void b(String json);

  void c(String xml);
}
