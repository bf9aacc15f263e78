/*
 * The nav bar background a Weex page sets through navbar.setBackgroundColor: its colour, and the alpha it
 * fades from (alphaStart) to (alphaEnd) over the first alphaOffset pixels of list scrolling; -1 leaves an
 * alpha unset.
 */
package com.valsaro.minebex.navbar.model;

public class NavBarBackgroundModel {
    public String color;
    public float alphaStart = -1;
    public float alphaEnd = -1;
    public int alphaOffset;
}
