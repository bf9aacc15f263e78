/*
 * Builds a rating prompt with three buttons. One opens this app's page in an app market, one opens
 * a feedback URL through Router, and one only closes the prompt. The constructor builds the
 * complete dialog so show() can be called at once, and show() also logs an exposure event. Every
 * button shares one listener class that branches on the view id and logs a click event tagged with
 * MineFragment.ROUTER.
 */
package com.valsaro.beifanli.mine.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.fragment.MineFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户评价弹窗
 *
 */
public class EvaluationDialog {
    private AlertDialog dialog;
    private Context context;
    private String feedbackUrl;

    private TextView goStoreButton;
    private TextView feedbackButton;
    private TextView resumeButton;

    /**
     * mFeedBackURL is stored as given and read only when the feedback button is tapped.
     */
    public EvaluationDialog(Context context, String mFeedBackURL) {
        this.context = context;
        this.feedbackUrl = mFeedBackURL;
        initViews();
    }

    private void initViews() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.EvalutionDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_user_evaluation_info,
                null, false);
        goStoreButton = (TextView) view.findViewById(R.id.btn_go_store);
        feedbackButton = (TextView) view.findViewById(R.id.btn_go_feedback);
        resumeButton = (TextView) view.findViewById(R.id.btn_resume);

        // Each button gets its own instance of the listener, but the instances hold no state and
        // all branch on the clicked view's id, so they behave the same.
        goStoreButton.setOnClickListener(new EvaluationDialog.EvaluationClickListener());
        feedbackButton.setOnClickListener(new EvaluationDialog.EvaluationClickListener());
        resumeButton.setOnClickListener(new EvaluationDialog.EvaluationClickListener());
        // The content view is set on the dialog after create() and before show().
        dialog = builder.create();
        dialog.setView(view);

    }

    public void show() {
        // A tap outside the dialog closes it without logging any click event.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        HashMap<String, Object> map = new HashMap<>();
        map.put("router", MineFragment.ROUTER);
        map.put("e_name", "我的_引导弹窗曝光");
        Analyser.peekInstance().onEventWithParams("float_start", map);
    }


    class EvaluationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The map carries only the router tag; each event name is passed to sendEvent
            // separately.
            Map<String, Object> map = new HashMap<>();
            map.put("router", MineFragment.ROUTER);
            int id = v.getId();
            if (id == R.id.btn_go_store) {
                // Dismissing before leaving for the market keeps the prompt from still showing
                // when the user comes back.
                dialog.dismiss();
                openMarket();
                PageTracker.getInstance().sendEvent("我的_好评引导去好评按钮点击", map);

            } else if (id == R.id.btn_go_feedback) {
                dialog.dismiss();
                PageTracker.getInstance().sendEvent("我的_好评引导吐槽按钮点击", map);
                Router.openUrl(context, feedbackUrl);

            } else if (id == R.id.btn_resume) {
                PageTracker.getInstance().sendEvent("我的_好评引导继续逛逛按钮点击", map);
                dialog.dismiss();

            }
        }
    }

    /*存在问题：
    1:无法跳转指定市场
    2:需判断用户是否安装该市场
    * */
    public void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity work even when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showOnUiThread("未找到应用市场！");
        }
    }

}
