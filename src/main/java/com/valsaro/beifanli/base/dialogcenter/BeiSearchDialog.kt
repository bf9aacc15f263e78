/*
 * Shows a dialog built from a clipboard search result. It offers the recognised keywords, a button
 * to search now and one icon per extra search platform. Every action opens a target through
 * Router, sends a tracking event and dismisses the dialog. Only the close button also notifies the
 * optional CancelListener, which must be set before the click to be called. Showing the dialog
 * sends its own exposure event.
 */
package com.valsaro.beifanli.base.dialogcenter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.minebex.utils.CommonUtils
import com.valsaro.beifanli.base.R
import com.valsaro.beifanli.base.utils.Router
import kotlinx.android.synthetic.main.layout_dialog_bei_search.*

class BeiSearchDialog(context: Context, data: ClipboardSearchResultBean.DataBean) :
    Dialog(context, R.style.HBCustomContentDialogTheme) {

    // Copied from the data with null turned into an empty string, so the tracking params get a
    // string even when the data lacks one.
    private var keyWords = ""
    private var itemId = ""
    private var cancelListener: CancelListener? = null

    init {
        setContentView(R.layout.layout_dialog_bei_search)
        // Touching outside does not close the dialog, so the buttons are the way to close it.
        setCanceledOnTouchOutside(false)
        tv_content.movementMethod = ScrollingMovementMethod.getInstance()
        tv_content?.text = data.keyWords
        keyWords = data.keyWords ?: ""
        itemId = data.itemId ?: ""
        ivClose?.visibility = View.VISIBLE
        ivClose?.setOnClickListener {
            dismiss()
            val params = hashMapOf<String, Any>()
            params["keyword"] = keyWords
            PageTracker.getInstance().sendEvent("猜你想找弹窗_取消点击", params)
            // Called after dismiss and the tracking event. Nothing is called if no listener has
            // been set.
            cancelListener?.onCancel()
        }
        tv_search_right_now?.setOnClickListener {
            val extra = Bundle()
            // 隐藏导航栏
            extra.putString("navigationBarHidden", "1")
            Router.open(this.context, data.searchTarget, extra)
            val params = hashMapOf<String, Any>()
            params["search_key"] = data.keyWords
            PageTracker.getInstance().sendGlobalEvent("bs_search_pop_further_search_click", params)
            dismiss()
        }
        // A null list adds no icons. Otherwise each entry gets a 44 dp square ImageView, appended
        // to the platform container in list order.
        data.platformSearchList?.let { list ->
            for (i in list) {
                val imageView = ImageView(context)
                imageView.layoutParams =
                    ViewGroup.LayoutParams(
                        CommonUtils.dpToPx(44f),
                        CommonUtils.dpToPx(44f)
                    )
                findViewById<LinearLayout>(R.id.search_platform_container)!!.addView(imageView)
                ImageLoader.with(context).load(i.icon).into(imageView)
                imageView.setOnClickListener {
                    val extra = Bundle()
                    // 隐藏导航栏
                    extra.putString("navigationBarHidden", "1")
                    // Opens the entry's own target and records the same click event name as the
                    // main search button.
                    Router.open(context, i.target, extra)
                    val params = hashMapOf<String, Any>()
                    params["search_key"] = data.keyWords
                    PageTracker.getInstance().sendGlobalEvent("bs_search_pop_further_search_click", params)
                    dismiss()
                }
            }
        }
    }

    override fun show() {
        super.show()

        // The exposure event is sent after super.show(), each time the dialog is shown.
        val params = hashMapOf<String, Any>()
        params["e_name"] = "猜你想找弹窗"
        params["keyword"] = keyWords
        PageTracker.getInstance().sendGlobalEvent("float_start", params)
    }

    fun setCancelListener(cancelListener: CancelListener) {
        this.cancelListener = cancelListener
    }

    interface CancelListener {
        fun onCancel()
    }
}
