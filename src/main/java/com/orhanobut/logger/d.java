/*
 * Has no members, and its private constructor blocks making instances.
 */
package com.orhanobut.logger;

public final class d {

  private d() {
  }
}
