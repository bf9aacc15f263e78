/*
 * Settings of the printer: the default tag and how many stack lines it would show.
 */
package com.orhanobut.logger;

public final class Settings {

  String tag = "PRETTYLOGGER";

  int methodCount = 2;
}
