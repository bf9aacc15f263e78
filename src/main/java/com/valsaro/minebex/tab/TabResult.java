/*
 * The answer of the tab config method that WeexAndWebTabActivity asks for: whether it succeeded, the
 * server's message, and the tab bar (its background image and one config per tab).
 */
package com.valsaro.minebex.tab;

import android.graphics.drawable.BitmapDrawable;

import java.util.List;

public class TabResult {
    public boolean success;
    public String message;
    public TabData data;

    public static class TabData {
        public String tabBg;
        public List<TabConfigItem> configs;
        /** The loaded tabBg image; filled on the device, not sent by the server. */
        public transient BitmapDrawable tabBgDrawable;
    }
}
