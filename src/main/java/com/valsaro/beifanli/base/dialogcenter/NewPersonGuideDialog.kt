/*
 * Shows a dialog that steps through a list of guide images and then swaps to one red-envelope
 * image with a close button. The init block wires it together. showGuide loads each page through
 * loadImage and advances guideIndex. The button handler either shows the next page or, once the
 * list is used up, hides the guide, sends a confirm request and shows the envelope. Clicking the
 * envelope opens its target and dismisses, clicking close dismisses and then calls the
 * CancelListener, and every dismiss sets the shared companion flag isDismissed.
 */
package com.valsaro.beifanli.base.dialogcenter

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.minebex.netlibrary.NetClient
import com.valsaro.minebex.utils.CommonUtils
import com.valsaro.beifanli.base.R
import com.valsaro.beifanli.base.request.NewPersonGuideConfirmRequest
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.Router

class NewPersonGuideDialog(context: Context, newPersonGuideInfo: NewPersonGuideInfo) : Dialog(context, R.style.NewPersonGuideDialog) {

    /**
     * Set through setCancelListener and called only from the close button handler, after dismiss.
     */
    private var cancelListener: CancelListener? = null
    /**
     * Index of the next page to show, not the one on screen: showGuide reads it and then
     * increments it, so it is 1 right after the first page appears.
     */
    private var guideIndex = 0 // 当前的引导页索引
    private var pendingText: String = ""
    private var timestamp: Long = 0

    init {
        setContentView(R.layout.popup_home_new_person_guide)
        // Outside taps cannot close the dialog, so the guide has to end through its buttons.
        setCanceledOnTouchOutside(false)
        val ivPic = findViewById<ImageView>(R.id.ivPic)!!
        val ivClose = findViewById<ImageView>(R.id.ivClose)!!
        val ivZeroRedEnv = findViewById<ImageView>(R.id.ivZeroRedEnv)!!
        val btRemindText = findViewById<Button>(R.id.btRemindText)!!
        val guideInfos = newPersonGuideInfo.guideInfos
        val zeroRedEnvelope = newPersonGuideInfo.zeroRedEnvelope
        // With a null or empty list no page is shown and the button gets no handler, but the
        // envelope and close handlers below are still set.
        if (!guideInfos.isNullOrEmpty()) {
            showGuide(ivPic, btRemindText, guideInfos)
            btRemindText.setOnClickListener {
                // guideIndex already points past the visible page, so this tests whether a page
                // remains; with 3 pages, clicks at index 1 and 2 show pages 2 and 3, and the click
                // at index 3 takes the else branch.
                if (guideIndex <= guideInfos.size - 1) {
                    val prop = HashMap<String, Any?>()
                    prop["e_name"] = "新手搜索教程_下一步点击"
                    PageTracker.getInstance().sendGlobalEvent("event_click", prop)
                    showGuide(ivPic, btRemindText, guideInfos)
                    val map = HashMap<String, Any?>()
                    map["e_name"] = "新人免单教程浮层_曝光"
                    PageTracker.getInstance().sendGlobalEvent("float_start", map)
                } else {
                    val prop = HashMap<String, Any?>()
                    prop["e_name"] = "新人免单教程_完成点击"
                    PageTracker.getInstance().sendGlobalEvent("event_click", prop)

                    // 显示0元购表单
                    btRemindText.visibility = View.GONE
                    ivPic.visibility = View.GONE
                    ivClose.visibility = View.VISIBLE
                    ivZeroRedEnv.visibility = View.VISIBLE

                    // Tells the server the guide was finished; it is enqueued with no callback, so
                    // its result is not handled here.
                    val request = NewPersonGuideConfirmRequest()
                    request.setType("newPersonGuide")
                    NetClient.enqueue2(request)

                    // Path is null, so loadImage picks the GIF or static branch from imgUrl alone.
                    loadImage(ivZeroRedEnv, zeroRedEnvelope!!.width, zeroRedEnvelope.height, null, zeroRedEnvelope.imgUrl)
                    val map = HashMap<String, Any?>()
                    map["e_name"] = "新人引导0元购红包_曝光"
                    PageTracker.getInstance().sendGlobalEvent("float_start", map)
                }
            }
        }

        ivZeroRedEnv.setOnClickListener {
            val prop = HashMap<String, Any?>()
            prop["e_name"] = "新人引导0元购弹窗_去使用点击"
            PageTracker.getInstance().sendGlobalEvent("event_click", prop)
            // Routes first and then dismisses; the cancel listener is not called on this path.
            Router.openRouterOrUrl(it.context, zeroRedEnvelope!!.target)
            dismiss()
        }
        ivClose.setOnClickListener {
            val prop = HashMap<String, Any?>()
            prop["e_name"] = "新人引导0元购弹窗_关闭点击"
            PageTracker.getInstance().sendGlobalEvent("event_click", prop)
            dismiss()
            cancelListener?.onCancel()
        }
    }

    /**
     * Every dismissal, from a button or any caller, sets the shared flag.
     */
    override fun dismiss() {
        super.dismiss()
        Companion.isDismissed = true
    }

    /**
     * Shows the page at guideIndex and then advances the index, so callers must check the bound
     * first. The width and height of each page must be non-null.
     */
    private fun showGuide(view: ImageView, button: Button, guideInfos: ArrayList<GuideInfos>) {
        // Destructures the first four components of GuideInfos in declaration order.
        val (imgUrl, width, height, buttonText) = guideInfos[guideIndex++]
        loadImage(view, width!!, height!!, null, imgUrl)
        button.text = buttonText
    }

    /**
     * A non-empty path loads as a static Glide image, but only when ImageLoader is enabled. An
     * imgUrl ending in .gif loads as a GIF played once, and any other imgUrl loads as a static
     * image sized to the screen width. Every caller here passes a null path.
     */
    private fun loadImage(view: ImageView, width: Int?, height: Int?, path: String?, imgUrl: String?) {
        when {
            !TextUtils.isEmpty(path) && ImageLoader.isEnabled -> {
                //使用静态图
                Glide.with(view.context)
                        .load(path)
                        .into(view)
            }
            !TextUtils.isEmpty(imgUrl) && (imgUrl?.endsWith(".gif") == true) -> {
                //使用动图
                if (width != 0 && height != 0) {
                    view.layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                        val screenWidth = 270
                        val screenHeight = ((height as Int) * screenWidth).toFloat() / (width as Int)
                        this.height = CommonUtils.dpToPx(screenHeight)
                    }
                }
                val build = Glide.with(view.context)
                        .asGif().listener(GifLoopListener())
                // When both sizes are non-zero an extra request option is applied; otherwise the
                // URL loads with the listener only.
                if (width != 0 && height != 0) {
                    build.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                            .load(imgUrl)
                            .into(view)
                } else {
                    build.load(imgUrl)
                            .into(view)
                }
            }
            else -> {
                //使用静态图,路径imgUrl
                val screenProportion = BdUtils.getScreenHeight(view.context).toFloat() / BdUtils.getScreenWidth(view.context)
                // The margin is 85 dp when the height/width ratio plus 0.5 is below 2, and 40 dp
                // otherwise; a ratio of 2 gives 40.
                val dpInt = if (screenProportion + 0.5 < 2) 85 else 40
                view.layoutParams = view.layoutParams.apply {
                    // Only the width is set: screen width minus the margin.
                    view.layoutParams.width = BdUtils.getScreenWidth(view.context) - BdUtils.dpToPx(view.context, dpInt)
                }
                ImageLoader.with(view.context)
                        .load(imgUrl)
                        .withDefaults()
                        .into(view)
            }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setCancelListener(listener: CancelListener) {
        cancelListener = listener
    }

    interface CancelListener {
        fun onCancel()
    }

    /**
     * gif只播放一次
     */
    class GifLoopListener : RequestListener<GifDrawable> {
        /**
         * Returning false lets Glide handle the failure as usual.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?,
                                     dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // Returns false so Glide still puts the drawable on the target; an exception while
            // setting the loop count is printed and ignored.
            return try {
                resource?.setLoopCount(1)
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    companion object {
        /**
         * Set on every dismiss, and this class never sets it back to false.
         */
        @Volatile // 保证多线程间的可见性
        var isDismissed = false
    }

}
