/*
 * A Weex page fragment that takes its page URL from the arguments. Only when that URL contains the
 * mine home script path does it ask the server whether to show the rating prompt. The server must
 * reply with success and a non-empty feedback URL. After that, local preferences decide the
 * result: the stored last-show time, a launch count above 3, and a per-version flag that is still
 * true. Showing the prompt writes the time and clears the flag for the current version.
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

@PageTag(value = "weex页面", id = true)
public class HomeWeexFragment extends BdWXDevFragment {

    @IdTag("url")
    private String mWeexUrl;

    /**
     * Matched as a substring anywhere in the URL, not as an exact value.
     */
    private final String MINE_LINk = "ctl/dist/weex/mine/home.js";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mWeexUrl stays null, and onActivityCreated then makes no request.
        if (getArguments() != null) {
            mWeexUrl = getArguments().getString("url");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mWeexUrl != null && mWeexUrl.contains(MINE_LINk)) {
            getEvaluation();
        }
    }

    private void getEvaluation() {
        EvaluationRequest request = new EvaluationRequest();
        // onError and onComplete are empty, so a failed request simply means no prompt.
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                handleEvaluation((EvaluationResponse) result);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleEvaluation(EvaluationResponse result) {
                // All four conditions must hold; a missing or empty feedbackUrl alone is enough to
                // skip the prompt.
                if (result != null && result.success && result.data != null && !TextUtils
                        .isEmpty(result.data.feedbackUrl)) {
                    showEvaluation(result.data.feedbackUrl);
                }
            }
        });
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
        // The count stored under "lunch_time" must be at least 4 to go further.
        int freq = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "lunch_time", 0);
        // The key ends with the version name, so the flag defaults to true separately for each app
        // version.
        if (freq > 3 && PreferenceUtils.getBooleanOrDefault(AppGlobals.getApplication(), "bd_user_need_evaluation" + DeviceInfo.getVersionName2(AppGlobals.getApplication()), true)) {
            // Both values are written before the dialog appears, so a later response in the same
            // version fails these checks.
            PreferenceUtils.putLong(AppGlobals.getApplication(), "last_show_evaluation_dialog_time", now);
            PreferenceUtils.putBoolean(AppGlobals.getApplication(), "bd_user_need_evaluation" + DeviceInfo.getVersionName2(AppGlobals.getApplication()), false);
            EvaluationDialog dialog = new EvaluationDialog(getContext(), feedback);
            dialog.show();
        }
    }
}
