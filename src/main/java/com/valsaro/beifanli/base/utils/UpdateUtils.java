package com.valsaro.beifanli.base.utils;

import android.content.Context;

import com.valsaro.android.update.HBUpdateAgent;
import com.valsaro.android.update.UpdateListener;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.minebex.utils.ToastUtils;

/**
 * Asks the update server for a newer version (HBUpdateAgent shows its dialogs); with showToast,
 * the user hears when there is none or the check failed (a check the user started).
 */
public class UpdateUtils {

    public static void checkUpdate(Context context, final boolean showToast) {
        HBUpdateAgent agent = HBUpdateAgent.getInstance();
        if (agent == null) {
            return;
        }
        agent.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse response) {
                if (!showToast) {
                    return;
                }
                if (status == -1 || status == 1) {
                    ToastUtils.showShort("已是最新版本");
                } else if (status == 3) {
                    ToastUtils.showShort("检查更新失败，请稍后再试");
                }
            }
        });
        agent.update();
    }
}
