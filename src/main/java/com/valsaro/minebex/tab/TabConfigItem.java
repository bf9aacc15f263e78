/*
 * One tab of WeexAndWebTabActivity: its title and page url, whether the page is Weex (else web), the
 * status bar wanted, the title colours and the icons for the normal and selected state.
 */
package com.valsaro.minebex.tab;

import android.graphics.drawable.BitmapDrawable;

public class TabConfigItem {
    public String title;
    public String url;
    public boolean weex;
    public boolean hideStatusBar;
    public boolean darkStatusBar;
    public String selectedColor;
    public String normalColor;
    public String normalIconUrl;
    public String selectedIconUrl;
    /** The loaded icons; filled on the device, not sent by the server. */
    public transient BitmapDrawable normalIcon;
    public transient BitmapDrawable selectedIcon;
}
