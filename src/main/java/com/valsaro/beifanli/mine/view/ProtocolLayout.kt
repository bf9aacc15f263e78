/*
 * Inflates a checkbox next to agreement text, which BdUtils fills in at construction. Callers read
 * acceptance through isChecked, and the checkbox and text views are public for further setup.
 */
package com.valsaro.beifanli.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.mine.R

/**
 * @description 协议填写UI
 */
class ProtocolLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val itemView: View = LayoutInflater.from(context).inflate(R.layout.member_protocol_layout, this)
    val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    val protocolText: TextView = itemView.findViewById(R.id.protocol)

    init {
        BdUtils.setAgreementText(context, protocolText)
    }

    /**
     * Reports the live checkbox state at call time; nothing is cached.
     */
    fun isChecked(): Boolean {
        return checkBox.isChecked
    }
}
