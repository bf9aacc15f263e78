/*
 * Popup dialog with an icon, a background image, a title and a subtitle, filled from a
 * ProductBean.TransferPopup. The property initializers inflate the layout and find the views
 * before the init block runs, and the init block sets the content and narrows the window. Callers
 * then chain bindTransferPopup, which returns the same dialog, before showing it.
 */
package com.valsaro.beifanli.home.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.valsaro.beifanli.base.model.ProductBean
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.home.R

/***
 * 跳转提示弹窗
 */
class TransferPopupDialog(context: Context) : Dialog(context, R.style.HBCustomContentDialogTheme) {
    var rootView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_connecting_tb, null)
    var iconOther: ImageView = rootView.findViewById<View>(R.id.img_icon_other) as ImageView
    var bgImage: ImageView = rootView.findViewById<View>(R.id.img_bg) as ImageView
    var title: TextView = rootView.findViewById<View>(R.id.tv_title) as TextView
    var subTitle: TextView = rootView.findViewById<View>(R.id.tv_sub_title) as TextView

    /**
     * A null bean, or a null or empty icon or background, skips that view and leaves it as it was.
     */
    fun bindTransferPopup(bean: ProductBean.TransferPopup?): TransferPopupDialog {
        bean?.let {
            it.icon?.takeIf { icon -> !TextUtils.isEmpty(icon) }?.let { icon -> ImageLoadUtils.loadImageDefault(context, icon, iconOther) }
            it.bgImage?.takeIf { image -> !TextUtils.isEmpty(image) }?.let { image -> ImageLoadUtils.loadImageDefault(context, image, bgImage) }
            BdUtils.setTextOrHide(title, it.title)
            BdUtils.setTextOrHide(subTitle, it.subTitle)
        }
        return this
    }

    init {
        setContentView(rootView)
        val maxPortraitWidth = context.resources.getDimensionPixelSize(R.dimen.custom_content_dialog_max_width)
        if (window != null) {
            // Width is 80% of the screen, capped at the max dimen: a 1080px screen gives 864px
            // unless the cap is smaller.
            val newWidth = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
            val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
            lp.copyFrom(window!!.attributes)
            lp.width = Math.min(maxPortraitWidth, newWidth)
            window!!.attributes = lp
        }
        // The back key can't cancel it, so it must be dismissed from code.
        setCancelable(false)
    }
}
