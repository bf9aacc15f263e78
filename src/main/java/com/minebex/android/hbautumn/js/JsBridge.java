/*
 * Single-method sink that receives a string message through post.
 */
package com.minebex.android.hbautumn.js;

public interface JsBridge {

    void post(String info);
}
