/*
 * The personal-center Weex fragment. Every time its activity is created it asks the server for
 * rating-prompt settings. A successful reply with a non-empty feedback URL is then checked against
 * the stored last-show time, a launch count above 3 and a per-version flag. When all three allow
 * it, the fragment opens EvaluationDialog and records that the prompt was shown, so the checks
 * fail on later calls.
 */
package com.valsaro.beifanli.mine.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.beifanli.base.fragment.BdWXDevFragment;
import com.valsaro.beifanli.mine.account.model.EvaluationResponse;
import com.valsaro.beifanli.mine.account.request.EvaluationRequest;
import com.valsaro.beifanli.mine.dialog.EvaluationDialog;

/**
 * 个人中心页面
 *
 */
@PageTag(value = "个人中心", id = true)
public class MineFragment extends BdWXDevFragment {
    /**
     * EvaluationDialog sends this value as the "router" field of its exposure and click events.
     */
    public static final String ROUTER = "bfl/user/mine";

    /**
     * Filled from the "url" argument and left null when the fragment has no arguments.
     */
    @IdTag("url")
    private String mWeexUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWeexUrl = getArguments().getString("url");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent every time, with no URL filter; the checks in showEvaluation alone
        // decide whether anything appears.
        getEvaluation();
    }

    private void getEvaluation() {
        EvaluationRequest request = new EvaluationRequest();
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes the listener of an EvaluationRequest receives an
                // EvaluationResponse.
                handleEvaluation((EvaluationResponse) result);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleEvaluation(EvaluationResponse result) {
                // Any missing piece, such as an unsuccessful reply or an empty feedbackUrl,
                // quietly ends the flow; errors are ignored as well.
                if (result != null && result.success && result.data != null && !TextUtils
                        .isEmpty(result.data.feedbackUrl)) {
                    showEvaluation(result.data.feedbackUrl);
                }
            }
        });
        // Queues the request; its result comes back through the listener set above.
        NetClient.enqueue2(request);
    }

    private void showEvaluation(String feedback) {
        if (getContext() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Long now = TimeUtils.getCurrentTime();
        // With nothing stored the default 0 is more than 2592000000 ms (30 days) ago, so the check
        // passes; a prompt shown within the last 30 days returns early.
        Long lastShow = PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "last_show_evaluation_dialog_time", 0L);
        //上次弹窗时间晚于当前时间-30天时直接返回
        if (lastShow > now - 2592000000L) {
            return;
        }
        int freq = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "lunch_time", 0);
        // Needs a "lunch_time" count of at least 4 and the flag stored for the current version
        // name, which defaults to true.
        if (freq > 3 && PreferenceUtils.getBooleanOrDefault(AppGlobals.getApplication(), "bd_user_need_evaluation" + DeviceInfo.getVersionName2(AppGlobals.getApplication()), true)) {
            // The time and the cleared flag are saved before the dialog is shown, which keeps a
            // repeat response from showing it again in this version.
            PreferenceUtils.putLong(AppGlobals.getApplication(), "last_show_evaluation_dialog_time", now);
            PreferenceUtils.putBoolean(AppGlobals.getApplication(), "bd_user_need_evaluation" + DeviceInfo.getVersionName2(AppGlobals.getApplication()), false);
            EvaluationDialog dialog = new EvaluationDialog(getContext(), feedback);
            dialog.show();
        }
    }
}
