/*
 * The nav bar title a Weex page sets through navbar.setTitle: an image (with its size in page units)
 * or text with its colour and font size in page units.
 */
package com.valsaro.minebex.navbar.model;

import android.text.TextUtils;

public class NavBarTitleModel {
    public String text;
    public String textColor;
    public int fontSize;
    public String image;
    public int width;
    public int height;

    public boolean isImage() {
        return !TextUtils.isEmpty(image);
    }
}
