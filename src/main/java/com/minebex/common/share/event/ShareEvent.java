/*
 * Event object that carries either a text message with extra, or a Bundle; WxPlatform builds the
 * Bundle form with TYPE_RESULT from WeChat login responses.
 */
package com.minebex.common.share.event;

import android.os.Bundle;

/**
 * Function: 分享事件，方便用户自行处理回调
 */

public class ShareEvent {
    /** 分享开始  */
    public static final int TYPE_START = 0x0;

    /** 分享取消  */
    public static final int TYPE_CANCEL = 0x1;

    /** 分享结果  */
    public static final int TYPE_RESULT = 0x2;

    public int type;
    public String message;
    public Bundle bundle;
    public String extra;

    public ShareEvent(int type, String message, String extra) {
        this.type = type;
        this.message = message;
        this.extra = extra;
    }

    /**
     * Leaves message and extra null.
     */
    public ShareEvent(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }
}
