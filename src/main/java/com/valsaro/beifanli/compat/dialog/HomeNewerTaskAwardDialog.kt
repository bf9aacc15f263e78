/*
 * Shows a reward-arrived dialog whose title, count, message and button text all come from the
 * award bean. The button routes to the bean's buttonTarget and sends a click event. Every call to
 * show() sends an exposure event.
 */
package com.valsaro.beifanli.compat.dialog

import android.app.Dialog
import android.content.Context
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.beifanli.base.utils.Router
import com.valsaro.beifanli.compat.R
import com.valsaro.beifanli.compat.model.HomeNewerTaskAwardResponse
import kotlinx.android.synthetic.main.layout_dialog_newer_task.*
import java.util.HashMap

/**
 * 首页新人任务奖励到账弹窗
 */
class HomeNewerTaskAwardDialog(context: Context, homeNewerTaskAwardBean: HomeNewerTaskAwardResponse.HomeNewerTaskAwardBean) : Dialog(
    context,R.style.HBCustomContentDialogTheme) {
    init {
        setContentView(R.layout.layout_dialog_newer_task)
        setCanceledOnTouchOutside(true)
        // Closing only dismisses; a touch outside also cancels, because of the line above.
        vClose.setOnClickListener{
            dismiss()
        }
        // Routing and the click event happen here without a dismiss call.
        tvGo.setOnClickListener {
            Router.navigate(context ,homeNewerTaskAwardBean.buttonTarget)
            PageTracker.getInstance().sendEvent("奖励到账弹窗_前去查看",null)
        }
        tvTitle.setText(homeNewerTaskAwardBean.title)
        tvGo.setText(homeNewerTaskAwardBean.buttonText)
        tvCount.setText(homeNewerTaskAwardBean.awardText)
        tvMessage.setText(homeNewerTaskAwardBean.desc)
    }

    /**
     * The exposure event is sent after super.show(), once per show() call, so showing the same
     * instance again counts again.
     */
    override fun show() {
        super.show()
        val map = HashMap<String,Any>()
        map.put("e_name","奖励到账弹窗曝光")
        PageTracker.getInstance().sendGlobalEvent("float_start",map)
    }
}
