/*
 * Maps a notification name sent from the page to a refresh on the client side. One name passes a
 * new MarkerE to the default EventBus through e, and the other calls refresh on the
 * MessageCenterManager shared instance.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.event.MarkerE;
import com.valsaro.beifanli.base.task.MessageCenterManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

@HyDefine(desc = "前端通知客户端的接口", log = "2020年05月06日", maintainer = "lei.zhou")
@HyParamDefine(param = {
        @ParamsDefine(name = "name", type = "String", desc = "alert的title", necessary = true)
})
@HyResultDefine(resp = {

})
public class HybridActionSendNotification implements HybridAction {

    // Names are matched exactly and case-sensitively with equals, so a missing or unknown name
    // parameter matches neither type and nothing happens.
    public String TYPE_NEWER_WELFARE = "newer_welfare_task_status_did_change";
    public String TYPE_UNREAD_MESSAGE_CHANGE = "unread_message_number_did_change_notification";

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        String name = params.optString("name");
        if (TYPE_NEWER_WELFARE.equals(name)) {
            // 更新红点
            EventBus.getDefault().post(new MarkerE());
        }

        // The two checks are separate ifs rather than an else-if, but because the two constants
        // differ, one name triggers at most one of them.
        if (TYPE_UNREAD_MESSAGE_CHANGE.equals(name)) {
            // 更新消息中心红点
            MessageCenterManager.getInstance().refresh();
        }
    }
}
