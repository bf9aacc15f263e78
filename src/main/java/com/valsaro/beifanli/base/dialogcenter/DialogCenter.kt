/*
 * 弹窗中心: asks the server which popup the current page should show (rebate.user.popup.get) and
 * shows it on the given activity: a Weex dialog page, a full-screen image ad (HomeAdPopup) or the
 * new-user guide (NewPersonGuideDialog). One request at a time; nothing while a popup is up.
 */
package com.valsaro.beifanli.base.dialogcenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import com.minebex.android.hbrouter.HBRouter
import com.valsaro.minebex.net.ApiRequestListener
import com.valsaro.minebex.netlibrary.NetClient
import java.lang.ref.WeakReference

object DialogCenter {

    @Volatile
    private var requesting = false
    private var shown: WeakReference<Any>? = null

    /** Popups for the page the activity shows (on returning to the foreground, on page changes). */
    fun showDialogs(activity: Activity?) {
        request(activity)
    }

    /** Popups right after the user switched home tabs. */
    fun showImmediately(context: Context?) {
        request(context as? Activity)
    }

    private fun request(activity: Activity?) {
        if (activity == null || activity.isFinishing || requesting || isShowing()) {
            return
        }
        requesting = true
        val ref = WeakReference(activity)
        val request = RebateUserPopupGetRequest()
        request.setRequestListener(object : ApiRequestListener<RebateUserPopupModel> {
            override fun onSuccess(result: RebateUserPopupModel?) {
                val target = ref.get()
                val data = result?.data
                if (result?.success == true && data != null && target != null && !target.isFinishing) {
                    show(target, data)
                }
            }

            override fun onError(e: Exception?) {
            }

            override fun onComplete() {
                requesting = false
            }
        })
        NetClient.enqueue(request)
    }

    private fun show(activity: Activity, data: RebateUserPopupData) {
        val weexUrl = data.weexInfo?.url
        when {
            !TextUtils.isEmpty(weexUrl) -> {
                val bundle = Bundle()
                bundle.putString("url", weexUrl)
                HBRouter.open(activity, HBRouter.URL_SCHEME + "://bb/weex/dialog", bundle)
            }
            data.imageInfo != null -> {
                val popup = HomeAdPopup(activity, data.imageInfo)
                popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
                shown = WeakReference(popup)
            }
            data.newerPersonGuideInfo != null -> {
                val dialog = NewPersonGuideDialog(activity, data.newerPersonGuideInfo)
                dialog.show()
                shown = WeakReference(dialog)
            }
        }
    }

    private fun isShowing(): Boolean {
        val popup = shown?.get()
        return (popup is android.widget.PopupWindow && popup.isShowing) || (popup is android.app.Dialog && popup.isShowing)
    }
}
