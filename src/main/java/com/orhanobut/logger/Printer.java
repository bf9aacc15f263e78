/*
 * What the Logger facade logs through: init(tag) sets the default tag and returns the settings,
 * t(tag, count) picks a tag for the next line; then one method per level (d debug, e error, w warn,
 * i info, v verbose, wtf assert), the Throwable form of e, and json/xml of a single string.
 */
package com.orhanobut.logger;

public interface Printer {

  Settings init(String tag);

  Printer t(String tag, int methodCount);

  void d(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void e(String message, Object... args);

  void w(String message, Object... args);

  void i(String message, Object... args);

  void v(String message, Object... args);

  void wtf(String message, Object... args);

  void json(String json);

  void xml(String xml);
}
