/*
 * One nav bar button a Weex page sets through navbar.setLeftButtons/setRightButtons: an image (with its
 * size in page units) or text with its colour and font size in page units.
 */
package com.valsaro.minebex.navbar.model;

public class NavBarButtonModel extends NavBarTitleModel {
}
