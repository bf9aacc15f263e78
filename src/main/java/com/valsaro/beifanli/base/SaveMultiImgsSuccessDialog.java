/*
 * Bottom sheet with a button that opens WeChat. showAndReport shows the sheet only if it is not
 * already showing and its activity is alive, then always logs event_share with the current page's
 * router, tab and url. Tapping the button opens WeChat with the app id from ShareConfig and
 * dismisses the sheet. If setShareInfo supplied an event name, the tap also sends that event with
 * the iid.
 */
package com.valsaro.beifanli.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.util.ShareConfig;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class SaveMultiImgsSuccessDialog extends BottomSheetDialog {

    private Context context;
    /**
     * Set by setShareInfo; a null or empty name suppresses the click event.
     */
    private String shareEname;
    private String iid;

    public SaveMultiImgsSuccessDialog(final Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_save_success, null);
        TextView tvOpenWx = contentView.findViewById(R.id.tv_open_wx);
        tvOpenWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWXAPI flowWxAPI = WXAPIFactory
                        .createWXAPI(AppGlobals.getApplication(), ShareConfig.get().getWxAppId());
                boolean success = flowWxAPI.openWXApp();
                // When openWXApp fails, a toast appears and the sheet stays open, with no event
                // sent.
                if (!success) {
                    ToastUtil.show(context, "您还没有安装微信！");
                    return;
                }
                dismiss();
                if (!TextUtils.isEmpty(shareEname)) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("iid", iid);
                    PageTracker.getInstance().sendEvent(shareEname, eventMap);
                }
            }
        });
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setShareInfo(String shareEname, String iid) {
        this.shareEname = shareEname;
        this.iid = iid;
    }

    public void showAndReport() {
        Activity activity = BdUtils.getActivity(context);
        // The report below runs whether or not the sheet was shown.
        if (!isShowing() && activity != null && !BdUtils.isActivityDead(activity)) {
            show();
        }

        Map<String, Object> eventMap = new HashMap<>();

        if (PageSessionTracker.getInstance().getCurrentPage() != null) {
            eventMap.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
            Map<String, Object> extraMap = PageSessionTracker.getInstance().getCurrentPage().params;
            if (extraMap != null) {
                if (extraMap.get("tab") != null) {
                    eventMap.put("tab", extraMap.get("tab"));
                }
                if (extraMap.get("url") != null) {
                    eventMap.put("url", extraMap.get("url"));
                }
            }
        }
        eventMap.put("e_name", "调用分享组件");
        // For this event share_link is always empty and channel always timeline.
        eventMap.put("share_link", "");
        eventMap.put("channel", "timeline");
        Analyser.peekInstance().onEventWithParams("event_share", eventMap);
    }
}
