/*
 * Single-method hook that takes an object and returns one in its place.
 */
package com.minebex.android.hbautumn.utils;

public interface IAutumnDataInterceptor {
    Object intercept(Object data);
}
