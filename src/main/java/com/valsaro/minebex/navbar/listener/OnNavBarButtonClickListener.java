/*
 * Callback for a top bar button tap, identified by its integer index.
 */
package com.valsaro.minebex.navbar.listener;

/**
 * 标题栏按钮点击事件
 */
public interface OnNavBarButtonClickListener {
    void onClick(int index);
}
