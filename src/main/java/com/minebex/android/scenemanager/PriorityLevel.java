/*
 * Named priority values on the 0 to 1000 scale that SceneManager compares; higher numbers sort
 * first and can cover lower ones.
 */
package com.minebex.android.scenemanager;

public class PriorityLevel {
    public static final int LOWEST = 0;
    public static final int LOW = 250;
    public static final int NORMAL = 500;
    public static final int HIGH = 725;
    public static final int HIGHEST = 1000;
}
