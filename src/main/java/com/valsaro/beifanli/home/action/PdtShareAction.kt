/*
 * Handles a product-share action. It parses a ProductBean from the "data" parameter and asks the
 * server for a share URL while a loading dialog is shown on the top BaseActivity.
 * processShareResult then checks, in this order: a finishing activity, a null reply, code 220316,
 * a failure flag, missing data, a PDD authorization target and a router target. Only when none of
 * these apply does it build a Bundle and start a local share dialog. action() returns false when
 * the bean or a BaseActivity is unavailable, and true once the share is scheduled.
 */
package com.valsaro.beifanli.home.action

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.activity.BaseActivity
import com.valsaro.minebex.core.AbstractAction
import com.valsaro.minebex.net.ApiRequestListener
import com.valsaro.minebex.netlibrary.NetClient
import com.valsaro.minebex.utils.GsonUtils
import com.valsaro.minebex.utils.ToastUtils
import com.valsaro.beifanli.base.activity.BaseBeigouActivity
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog
import com.valsaro.beifanli.base.model.ProductBean
import com.valsaro.beifanli.base.model.ProductRidUrlResponse
import com.valsaro.beifanli.base.request.ProductRidShareUrlRequest
import com.valsaro.beifanli.base.utils.Router
import com.valsaro.beifanli.home.dialog.ConfirmGoPddAuthorizeDialog
import com.valsaro.beifanli.home.dialog.PdtDetailShareDialog
import java.util.ArrayList

class PdtShareAction : AbstractAction<Map<String, String>>() {
    override fun action(params: Map<String, String>?): Any? {
        // A parse that yields null ends the action with false before any request.
        val bean = GsonUtils.fromJsonSafe(params?.get("data"), ProductBean::class.java)
                ?: return false
        val activity = AppGlobals.getTopActivity() as? BaseActivity ?: return false
        params ?: return false

        // On API levels above P, the share is posted to the decor view's queue so it runs after
        // the current work; on older levels it runs at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            AppGlobals.getTopActivity()?.let {
                activity.window.decorView.post {
                    performShare(activity, bean)
                }
            }

        }else{
            performShare(activity, bean)
        }

        return true
    }


    private fun performShare(activity: BaseActivity, params: ProductBean) {
        val request = ProductRidShareUrlRequest()
        request.withClickUrl(params.clickUrl)
        request.withItemTitle(params.itemTitle)
        request.withItemPicUrl(params.itemPicUrl)
        request.withPlatformSource(params.platformSource)
        request.withItemId(params.itemId)
        request.setRequestListener(ShareRequestListener(activity, this, params))
        NetClient.enqueue2(request)
        // The loading dialog is shown right after enqueueing; ShareRequestListener.onComplete
        // dismisses it.
        activity.showLoadingDialog()
    }


    /**
     * Holds the activity and bean so that the reply is handled against the screen that started the
     * request.
     */
    class ShareRequestListener(private val activity: BaseActivity, private val action: PdtShareAction, private val bean: ProductBean) : ApiRequestListener<ProductRidUrlResponse> {
        override fun onSuccess(data: ProductRidUrlResponse?) {
            handleResponse(data)
        }

        override fun onComplete() {
            activity.dismissLoadingDialog()
        }

        fun handleResponse(result: ProductRidUrlResponse?) {
            action.processShareResult(activity, result, bean)
        }

        /**
         * On error only a toast is shown; processShareResult is not called.
         */
        override fun onError(e: Exception) {
            ToastUtils.showShort("请求失败")
        }
    }

    internal fun processShareResult(activity: BaseActivity, result: ProductRidUrlResponse?, productBean: ProductBean) {
        // No toast or dialog is shown for an activity that is already finishing.
        if (activity.isFinishing) {
            return
        }

        if (result == null) {
            ToastUtils.showShort("请求失败")
            return
        }

        // This code is checked before the success flag, so it opens the Taobao confirm dialog even
        // when success is false.
        if (result.code == 220316) {
            val dialog = ConfirmGoTaoBaoDialog(activity)
            // BaseBeigouActivity's showDialogSafely is used when available; other activities call
            // show() directly.
            if (activity is BaseBeigouActivity) {
                activity.showDialogSafely(dialog)
            } else {
                dialog.show()
            }
            return
        }

        // The server's own message is shown for a failed reply.
        if (!result.success) {
            ToastUtils.showShort(result.message)
            return
        }

        if (result.data == null) {
            ToastUtils.showShort("请求失败")
            return
        }


        //需要走拼多多授权
        if (!TextUtils.isEmpty(result.data!!.pddAuthorizeTarget)) {
            val dialog = ConfirmGoPddAuthorizeDialog(activity, result.data!!.pddAuthorizeTarget)
            if (activity is BaseBeigouActivity) {
                activity.showDialogSafely(dialog)
            } else {
                dialog.show()
            }
            return
        }


        // 跳转分享页面，如果拿不到返回的target，则弹窗分享
        if (Router.navigate(activity, result.data!!.target)) {
            return
        }

        val bundle = Bundle().apply {
            putString("platformSource", productBean.platformSource)
            putString("itemId", productBean.itemId)
            putString("taobaoCode", result.data!!.onlyTaobaoCode)
            putInt("shareProfit", productBean.shareProfit)
            putString("clickUrl", result.data!!.clickUrl)
            putInt("itemPrice", productBean.itemPrice)
            putInt("itemDiscountPrice", productBean.itemDiscountPrice)
            val imageList = ArrayList<String>()
            // The first image is moved to the end, so [a, b, c] becomes [b, c, a]. A null or empty
            // list gives an empty ArrayList.
            if (productBean.smallImages != null && productBean.smallImages.size > 0) {
                var i = 1
                val size = productBean.smallImages.size
                while (i < size) {
                    imageList.add(productBean.smallImages[i])
                    i++
                }
                imageList.add(productBean.smallImages[0])
            }
            putStringArrayList("itemImages", imageList)
            // The coupon is passed as a JSON string, since the Bundle holds only simple types
            // here.
            putString("coupon", GsonUtils.toJson(productBean.coupon))
        }

        val dialog = PdtDetailShareDialog(activity)
        // Arguments are restored before startShare so that the share reads the filled Bundle.
        dialog.restoreArguments(bundle)
        dialog.startShare()

    }
}
