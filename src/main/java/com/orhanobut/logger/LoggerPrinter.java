/*
 * The Printer behind Logger: writes each line to Android's log under the tag chosen for it (the
 * default tag otherwise), formatting the message with its arguments when there are any.
 */
package com.orhanobut.logger;

import android.util.Log;

final class LoggerPrinter implements Printer {

  private final Settings settings = new Settings();
  /**
   * Per-thread pending tag: t() on one thread changes only that thread's next line, and log()
   * clears the tag after one use.
   */
  private final ThreadLocal<String> nextTag = new ThreadLocal<>();

  @Override
  public Settings init(String tag) {
    // A null tag leaves the current default in place; every call returns the same Settings
    // instance.
    if (tag != null) {
      settings.tag = tag;
    }
    return settings;
  }

  @Override
  public Printer t(String tag, int methodCount) {
    // A null tag keeps any tag already pending on this thread for its next line.
    if (tag != null) {
      nextTag.set(tag);
    }
    return this;
  }

  @Override
  public void d(String message, Object... args) {
    log(Log.DEBUG, null, message, args);
  }

  @Override
  public void e(Throwable throwable, String message, Object... args) {
    log(Log.ERROR, throwable, message, args);
  }

  @Override
  public void e(String message, Object... args) {
    log(Log.ERROR, null, message, args);
  }

  @Override
  public void w(String message, Object... args) {
    log(Log.WARN, null, message, args);
  }

  @Override
  public void i(String message, Object... args) {
    log(Log.INFO, null, message, args);
  }

  @Override
  public void v(String message, Object... args) {
    log(Log.VERBOSE, null, message, args);
  }

  @Override
  public void wtf(String message, Object... args) {
    log(Log.ASSERT, null, message, args);
  }

  @Override
  public void json(String json) {
    // Passes no arguments, so the string is logged verbatim and never run through String.format; a
    // '%' in the JSON cannot throw.
    log(Log.DEBUG, null, json);
  }

  @Override
  public void xml(String xml) {
    log(Log.DEBUG, null, xml);
  }

  private void log(int priority, Throwable throwable, String message, Object... args) {
    String tag = nextTag.get();
    nextTag.remove();
    // Formats only when arguments are given: d("%d files", 3) logs "3 files", while d("100%") with
    // no arguments logs as is. A null message logs an empty line.
    String text = message == null ? "" : (args == null || args.length == 0 ? message : String.format(message, args));
    if (throwable != null) {
      text = text + " : " + Log.getStackTraceString(throwable);
    }
    Log.println(priority, tag != null ? tag : settings.tag, text);
  }
}
