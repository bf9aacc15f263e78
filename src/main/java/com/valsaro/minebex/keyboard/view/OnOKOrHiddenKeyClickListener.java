/*
 * Callbacks for the keyboard's confirm and hide keys, each returning a boolean.
 */
package com.valsaro.minebex.keyboard.view;

public interface OnOKOrHiddenKeyClickListener {

    /**
     * 确认键
     */
    boolean onOKKeyClick();

    /**
     * 键盘隐藏键
     */
    boolean onHiddenKeyClick();
}
