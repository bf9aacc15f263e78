/*
 * Reports whether the app is in the foreground, in the background or killed, as one of three int
 * constants.
 */
package com.minebex.common.analyse;

/**
 * 获取APP状态
 */

public interface IAppState {

    /**
     * 前台运行中
     */
    int STATE_FOREGROUND      = 0;
    /**
     * 后台运行中
     */
    int STATE_BACKGROUND      = 1;
    /**
     * 已退出
     */
    int STATE_KILLED          = 2;

    public int getState();
}
