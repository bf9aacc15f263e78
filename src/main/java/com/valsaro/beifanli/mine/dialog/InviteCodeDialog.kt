/*
 * Shows a dialog that a tap outside cannot close, with two buttons. One opens the WeChat app
 * through the WeChat open SDK and closes the dialog. The other passes its click to the optional
 * listener. init sets the layout before it looks up the buttons.
 */
package com.valsaro.beifanli.mine.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.minebex.common.share.util.ShareConfig
import com.valsaro.beifanli.mine.R
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class InviteCodeDialog(context: Context, private val clickListener: View.OnClickListener?) :
    Dialog(context, R.style.HBCustomContentDialogTheme) {

    init {
        init(context)
    }

    private fun init(context: Context) {
        setContentView(R.layout.dialog_invite_code_layout)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.concat_invite_btn).setOnClickListener { view ->
            openWeChatInvite(context, this, view)
        }
        findViewById<TextView>(R.id.no_invite_btn).setOnClickListener { view ->
            invokeClickListener(this, view)
        }
    }

    private fun openWeChatInvite(context: Context, dialog: InviteCodeDialog, view: View) {
        // The boolean from openWXApp is ignored, so the dialog is dismissed whether or not WeChat
        // actually opened.
        WXAPIFactory.createWXAPI(context, ShareConfig.get().wxAppId).openWXApp()
        dialog.dismiss()
    }

    private fun invokeClickListener(dialog: InviteCodeDialog, view: View) {
        // This button never dismisses the dialog itself; closing is left to the listener, and with
        // a null listener the tap does nothing.
        dialog.clickListener?.onClick(view)
    }

}
