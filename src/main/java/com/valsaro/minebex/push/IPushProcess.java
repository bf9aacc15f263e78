/*
 * Declares three push-notification hooks, each given the NotificationModel: onReceive before
 * display, onDisplay to show it, and onProcess for message handling; the first and last may throw.
 */
package com.valsaro.minebex.push;

import android.content.Context;

import com.valsaro.minebex.model2.NotificationModel;

public interface IPushProcess {
    /**
     * notification 显示之前所作的处理
     */
    void onReceive(Context context, NotificationModel model) throws Exception;

    /**
     * notification 显示
     */
    void onDisplay(NotificationModel model);

    /**
     * 开发者处理消息逻辑
     */
    void onProcess(Context context, NotificationModel model) throws Exception;
}
