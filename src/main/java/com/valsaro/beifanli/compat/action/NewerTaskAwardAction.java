/*
 * Sends the newer-task award request and, on a successful reply, shows the award dialog over the
 * top activity, clears the in-progress flag and posts an event. Returns false when no activity is
 * on top, otherwise true once the request is handed to NetClient.
 */
package com.valsaro.beifanli.compat.action;

import android.app.Activity;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.base.event.NewerTaskAwardEvent;
import com.valsaro.beifanli.compat.dialog.HomeNewerTaskAwardDialog;
import com.valsaro.beifanli.compat.model.HomeNewerTaskAwardResponse;
import com.valsaro.beifanli.compat.request.HomeNewerTaskAwardRequest;

import de.greenrobot.event.EventBus;

public class NewerTaskAwardAction extends AbstractAction<Void> {

    @Override
    public Object action() {
        // Captured before the request, so the dialog later binds to the screen that was on top
        // when the action ran.
        final Activity activity = AppGlobals.getTopActivity();
        if (activity == null) {
            return false;
        }
        HomeNewerTaskAwardRequest request = new HomeNewerTaskAwardRequest();
        request.setRequestListener(new ApiRequestListener<HomeNewerTaskAwardResponse>() {
            @Override
            public void onSuccess(HomeNewerTaskAwardResponse homeNewerTaskResponse) {
                if (homeNewerTaskResponse != null && homeNewerTaskResponse.success) {
                    if (homeNewerTaskResponse.data != null && !activity.isFinishing()){
                        HomeNewerTaskAwardDialog dialog = new HomeNewerTaskAwardDialog(activity, homeNewerTaskResponse.data);
                        dialog.show();
                    }
                    // Runs for every successful reply, even when data is null and no dialog
                    // appears; errors leave the flag untouched.
                    PreferenceUtils.putBoolean(AppGlobals.context, "KEY_NEWER_TASK_IN_PROGRESS", false);
                    EventBus.getDefault().post(new NewerTaskAwardEvent());
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue2(request);
        return true;
    }


}
