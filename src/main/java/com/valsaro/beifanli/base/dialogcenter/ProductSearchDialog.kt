/*
 * Builds and shows a product popup with the item's picture, title, coupon price and rebate, plus
 * buy, share and close buttons. The constructor fills the views from a ProductBean and wires each
 * button to a companion handler, and each handler dismisses the dialog and logs a PageTracker
 * event. When newerTask is set, the dialog also plays a finger GIF, logs extra exposure and click
 * events, and a buy click stores a preference flag. If the button labels are long, the share
 * button is moved below the buy button.
 */
package com.valsaro.beifanli.base.dialogcenter

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.minebex.core.MineBexActionManager
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.minebex.utils.GsonUtils
import com.valsaro.minebex.utils.PreferenceUtils
import com.valsaro.beifanli.base.R
import com.valsaro.beifanli.base.model.ProductBean
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.Router
import com.makeramen.RoundedImageView
import java.net.URLEncoder
import java.util.HashMap

/**
 * newerTask is kept as a property so show() and onBuyClicked can read it after construction.
 */
class ProductSearchDialog(context: Context, productBean: ProductBean,
                          purchaseText: String, detailText: String, private val newerTask: Boolean)
    : Dialog(context, R.style.HBCustomContentDialogTheme) {
    /**
     * Tracks exposure only after super.show() returns, so an event is sent each time the dialog is
     * actually shown, with a second event added in newer-task mode.
     */
    override fun show() {
        super.show()
        val params = HashMap<String, Any>()
        params["e_name"] = "猜你想买弹窗"
        PageTracker.getInstance().sendGlobalEvent("float_start", params)
        if (newerTask) {
            val params2 = HashMap<String, Any>()
            params2["e_name"] = "新手引导_猜你想买弹窗曝光"
            PageTracker.getInstance().sendGlobalEvent("float_start", params2)
        }
    }

    companion object {
        /**
         * Opens productBean.target through Router, records the item id and title, then closes the
         * dialog.
         */
        private fun openItemDetail(context: Context, productBean: ProductBean, dialog: ProductSearchDialog, v: View) {
            Router.openTarget(context, productBean.target)
            val params = HashMap<String, Any?>()
            params["item_id"] = productBean.itemId
            params["item_name"] = productBean.itemTitle
            PageTracker.getInstance().sendGlobalEvent("bs_search_pop_item_detail_click", params)
            dialog.dismiss()
        }

        /**
         * The buy link uses clickUrl, platformSource and itemId, and the dialog is dismissed
         * before tracking runs.
         */
        private fun onBuyClicked(context: Context, productBean: ProductBean, dialog: ProductSearchDialog,
                                 newerTask: Boolean, v: View) {
            Router.openBuyLink(context, productBean.clickUrl, productBean.platformSource, productBean.itemId)
            dialog.dismiss()
            val params = HashMap<String, Any>()
            params["item_id"] = productBean.itemId
            params["item_name"] = productBean.itemTitle
            PageTracker.getInstance().sendGlobalEvent("bs_search_pop_item_buy_click", params)
            // Saves KEY_NEWER_TASK_IN_PROGRESS = true in preferences only when the buy button is
            // pressed in newer-task mode.
            if (newerTask) {
                PreferenceUtils.putBoolean(AppGlobals.application, "KEY_NEWER_TASK_IN_PROGRESS", true)
            }
            if (dialog.newerTask) {
                val param = HashMap<String,Any>()
                PageTracker.getInstance().sendEvent("新手引导_猜你想买弹窗_购买按钮", param)
            }
        }

        private fun onShareClicked(productBean: ProductBean, dialog: ProductSearchDialog, v: View) {
            // Serializes the whole ProductBean to JSON and URL-encodes it as UTF-8 into the data
            // parameter of the share action URL.
            MineBexActionManager.getFirstResult("beibeiaction://minebex/pdtShare?data=" + URLEncoder.encode(GsonUtils.toJson(productBean), "utf-8"))
            val shareItemParams = HashMap<String, Any>()
            shareItemParams["item_id"] = productBean.itemId
            shareItemParams["item_name"] = productBean.itemTitle
            PageTracker.getInstance().sendGlobalEvent("bs_search_pop_item_share_click", shareItemParams)
            dialog.dismiss()
        }

        /**
         * Closing only dismisses the dialog and logs a click, with no navigation.
         */
        private fun onCloseClicked(dialog: ProductSearchDialog, v: View) {
            dialog.dismiss()
            val param = HashMap<String,Any>()
            PageTracker.getInstance().sendEvent("猜你想找弹窗_取消点击", param)
        }
    }

    init {
        setContentView(R.layout.layout_dialog_bei_search_detail)
        // Touching outside the dialog does not dismiss it, so the user must use a button or the
        // close view.
        setCanceledOnTouchOutside(false)

        // The platform icon is drawn at 34 by 34 next to the item title.
        BdUtils.setTextWithIcon(findViewById<TextView>(R.id.tvName)!!, productBean.itemTitle, productBean.sourcePlatformImg, 34, 34)
        findViewById<TextView>(R.id.tvCouponPrice)!!.text = BdUtils.concatPriceText("", productBean.itemDiscountPrice)
        findViewById<TextView>(R.id.tvCouponBack)!!.text = "返${BdUtils.formatPrice(productBean.shareProfit)}"

        ImageLoader.with(context).load(productBean.itemPicUrl).defaultOptions().into(findViewById<RoundedImageView>(R.id.ivImage)!!)
        findViewById<RoundedImageView>(R.id.ivImage)!!.setOnClickListener { v ->
            openItemDetail(context, productBean, this, v)
        }
        findViewById<TextView>(R.id.tvCouponPrice)!!.text = BdUtils.concatPriceText("", productBean.itemDiscountPrice)
        findViewById<TextView>(R.id.tvBuy)!!.text = purchaseText
        findViewById<TextView>(R.id.tvShare)!!.text = "分享赚¥${BdUtils.concatPriceText("",productBean.itemShareProfit)}"

        // Long labels: stack the share button below the buy button, both full width
        if (findViewById<TextView>(R.id.tvShare)!!.text.length > 4 || findViewById<TextView>(R.id.tvBuy)!!.text.length > 9) {
            // The fixed prefix of the share label is four characters, so a price text such as
            // "1.5" gives 7 characters and switches to the stacked layout. A buy label longer than
            // 9 characters does the same.
            val shareLp = findViewById<TextView>(R.id.tvShare)!!.layoutParams as RelativeLayout.LayoutParams
            shareLp.addRule(RelativeLayout.BELOW, findViewById<TextView>(R.id.tvBuy)!!.id)
            shareLp.topMargin = BdUtils.dpToPxFloat(12f)
            // Width -1 is MATCH_PARENT, so both buttons span the full row once they are stacked.
            shareLp.width = -1
            findViewById<TextView>(R.id.tvShare)!!.layoutParams = shareLp

            val buyLp = findViewById<TextView>(R.id.tvBuy)!!.layoutParams as RelativeLayout.LayoutParams
            buyLp.width = -1
            findViewById<TextView>(R.id.tvBuy)!!.layoutParams = buyLp
            // With the buttons stacked, the finger animation is moved to a 100dp left margin.
            if (newerTask) {
                val layoutParams = findViewById<ImageView>(R.id.ivNewerAnimation)!!.layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = BdUtils.dpToPxFloat(100f)
                findViewById<ImageView>(R.id.ivNewerAnimation)!!.layoutParams = layoutParams
            }
        }


        // The GIF is loaded only in newer-task mode, and otherwise the view stays empty.
        if (newerTask) {
            Glide.with(context).asGif().load(R.drawable.animation_newer_task_finger).into(findViewById<ImageView>(R.id.ivNewerAnimation)!!)
        }

        // The safe calls let these listeners be skipped if the layout lacks a view, and each
        // handler receives this dialog so it can dismiss it.
        findViewById<TextView>(R.id.tvBuy)?.setOnClickListener {
            onBuyClicked(context, productBean, this, newerTask, it)
        }
        findViewById<TextView>(R.id.tvShare)?.setOnClickListener {
            onShareClicked(productBean, this, it)
        }
        findViewById<ImageView>(R.id.vClose)?.setOnClickListener {
            onCloseClicked(this, it)
        }

    }
}
