/*
 * Inflates a row whose text ends in a tappable, colored link that forwards taps to clickListener.
 * The span, color and movement method are all set in init, so the text is ready as soon as the
 * view is built.
 */
package com.valsaro.beifanli.mine.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valsaro.beifanli.mine.R

class CustomerServiceLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val itemView: View =
        LayoutInflater.from(context).inflate(R.layout.member_customer_service_layout, this)
    private val contentView: TextView = itemView.findViewById(R.id.content)
    var clickListener: OnClickListener? = null

    init {
        val string = SpannableString("登录遇到问题？ 联系客服>")
        // Offsets 7 to 13 cover the space and the five characters after it, up to the end of the
        // 13-character string, so changing the text needs new offsets.
        string.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                clickListener?.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        string.setSpan(ForegroundColorSpan(Color.parseColor("#FF4119")), 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentView.text = string
        contentView.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod the ClickableSpan would receive no taps; the transparent
        // highlight hides the background flash on tap.
        contentView.movementMethod = LinkMovementMethod.getInstance()

    }

    fun getContent(): TextView {
        return contentView
    }

}
