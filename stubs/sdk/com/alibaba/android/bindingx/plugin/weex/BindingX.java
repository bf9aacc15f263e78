/*
 * Stand-in for BindingX's Weex plugin (com.alibaba.android.bindingx, not served by any registry). BindingX
 * runs animation expressions that a page's script binds to views; no script runs under the Weex stand-in,
 * so there is nothing for register to add.
 */
package com.alibaba.android.bindingx.plugin.weex;

public class BindingX {
    public static void register() {
    }
}
