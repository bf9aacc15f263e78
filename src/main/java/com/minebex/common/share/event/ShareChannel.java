/*
 * Describes a share outcome: one of the TYPE_ results, plus an optional channel name and extra.
 * setChannel returns this, so the channel can be chained onto construction.
 */
package com.minebex.common.share.event;

import android.text.TextUtils;

/**
 * Function: 用户行为事件
 */
public class ShareChannel {
    /** 分享成功  */
    public static final int TYPE_SUCCESS = 0x0;

    /** 分享取消  */
    public static final int TYPE_CANCEL = 0x1;

    /** 分享失败  */
    public static final int TYPE_FAIL = 0x2;

    /** 分享失败(未安装)  */
    public static final int TYPE_NOT_INSTALLED = 0x3;

    /** 分享渠道 */
    public static final String CHANNEL_WECHAT = "WeChat";

    /** 分享渠道 */
    public static final String CHANNEL_SINA  = "Sina";

    /** 分享渠道 */
    public static final String CHANNEL_QQ = "QQ";

    /**复制*/
    public static final String CHANNEL_COPY = "COPY";


    public int type;

    public String channel;

    public String extra;


    /**
     * Channel and extra stay null until they are set.
     */
    public ShareChannel(int type) {
        this.type = type;
    }

    public ShareChannel(int type, String extra) {
        this.type = type;
        this.extra = extra;
    }

    public ShareChannel setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * TextUtils.equals compares without throwing on null, so an unset channel yields false.
     */
    public boolean isWeChat() {
        return TextUtils.equals(channel, CHANNEL_WECHAT);
    }
}
