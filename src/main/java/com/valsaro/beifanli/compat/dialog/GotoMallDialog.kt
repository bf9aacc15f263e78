/*
 * Builds a store-jump dialog that shows a rebate percentage, an optional logo and a hint with four
 * tinted characters. All views are bound once in init, during construction. Closing is left to the
 * caller's OnCloseListener rather than dismissing here.
 */
package com.valsaro.beifanli.compat.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.compat.R
import kotlinx.android.synthetic.main.layout_dialog_go_to_store.*

class GotoMallDialog(context: Context, logoUrl:String,rebatePercent:String,onCloseListener: OnCloseListener) : Dialog(context,R.style.HBCustomContentDialogTheme) {


        init {
            setContentView(R.layout.layout_dialog_go_to_store)

            setCanceledOnTouchOutside(true)

            tvRebatePercent.text = rebatePercent

            // With an empty URL no load is made, so ivTop keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(logoUrl)) {

                ImageLoadUtils.loadImageDefault(context, logoUrl, ivTop)
            }

            val string = SpannableString("可在我的订单中查看订单，更多详情可点击底部查看返利规则")

            val color = ForegroundColorSpan(Color.parseColor("#51A2FF"))

            // Start 2 and exclusive end 6 tint indices 2 to 5, which is "我的订单".
            // EXCLUSIVE_INCLUSIVE would also tint text inserted right after index 5.
            string.setSpan(color, 2, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            tvBottomHint.text = string
            // A transparent highlight keeps a pressed span from showing a tint.
            tvBottomHint.highlightColor = context.resources.getColor(com.valsaro.beifanli.base.R.color.transparent)


            // The click does not dismiss; the listener receives this dialog and decides.
            vClose.setOnClickListener {
                onCloseListener.onClose(this)
            }
        }




    interface OnCloseListener {
        fun onClose(dialog: Dialog)
    }
}
