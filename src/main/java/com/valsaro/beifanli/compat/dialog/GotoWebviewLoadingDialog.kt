/*
 * Shows a loading dialog with an optional logo. When the image size is known, the logo area's
 * height is sized to its aspect ratio before loading.
 */
package com.valsaro.beifanli.compat.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.widget.RelativeLayout
import com.valsaro.minebex.utils.CommonUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.compat.R
import kotlinx.android.synthetic.main.layout_dialog_go_to_webview_loading.*

class GotoWebviewLoadingDialog(context: Context, logoUrl: String, width: Int, height: Int) : Dialog(context, R.style.HBCustomContentDialogTheme) {
    init {

        setContentView(R.layout.layout_dialog_go_to_webview_loading)

        setCanceledOnTouchOutside(true)

        if (!TextUtils.isEmpty(logoUrl)) {
            // If either dimension is zero, the layout's own height is kept and the image still
            // loads.
            if (width != 0 && height != 0) {
                val params = iv_dialog_panel.layoutParams as RelativeLayout.LayoutParams
                // The height is scaled to a 300dp width, so a 600x400 image gives
                // dpToPx(400*300/600) = dpToPx(200f).
                params.height = CommonUtils.dpToPx((height * 300).toFloat() / width)
                iv_dialog_panel.layoutParams = params
            }
            ImageLoadUtils.loadImageDefault(context, logoUrl, iv_dialog_panel)
        }
    }
}
