/*
 * Builds a dialog that shows a QR code image with a close control and a save control. Construction
 * inflates the layout, looks up the three views and loads a fixed image into the QR view;
 * bindMentorData later swaps in the server-supplied code. Saving is delegated to
 * saveClickListener, which is read at tap time, so it may be assigned after construction.
 */
package com.valsaro.beifanli.mine.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.beifanli.mine.R
import com.valsaro.beifanli.mine.model.OfficeMentorModel

class OfficeMentorDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.HBCustomContentDialogTheme
) : Dialog(context, themeResId) {

    private lateinit var closeView: View
    private lateinit var saveQrCodeView: View
    private lateinit var qrCodeView: ImageView
    var saveClickListener: View.OnClickListener? = null

    init {
        init()
    }

    private fun init() {
        setContentView(R.layout.dialog_office_mentor_layout)
        initViews()
    }

    private fun initViews() {
        closeView = findViewById(R.id.iv_close)
        saveQrCodeView = findViewById(R.id.save_qr_code)
        qrCodeView = findViewById(R.id.qr_code)

        ImageLoader.with(context).load("https://cdn.example/upload/face/2310/8/45375967455566_800x800.jpg").into(qrCodeView)

        closeView.setOnClickListener { view ->
            onCloseClicked(view)
        }
        saveQrCodeView.setOnClickListener { view ->
            onSaveClicked(view)
        }
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    private fun onSaveClicked(view: View) {
        saveClickListener?.onClick(view)
    }

    fun bindMentorData(data: OfficeMentorModel.OfficeMentorData){
        // classQrcode is handed straight to the loader even when null, and hasClassQrcode is not
        // consulted here.
        ImageLoader.with(context).load(data.classQrcode).into(qrCodeView)
    }
}
