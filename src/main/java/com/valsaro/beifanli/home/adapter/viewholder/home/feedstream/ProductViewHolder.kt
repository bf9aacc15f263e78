/*
 * Binds one product card in the home feed stream from a HomeDataokeProductBean: the author row,
 * main picture, category tag, sales text, brand-prefixed title, coupon, price, rebate and corner
 * mark images. The small corner button takes one of two roles. For a product without video it
 * becomes a close button that opens a NoInterestPopup, and for a product with video it becomes a
 * play badge whose click does nothing. The brand label is drawn after layout by a posted
 * applyBrandSpan, which turns a snapshot of the brand TextView into an image span at the start of
 * the title. A click on the whole card goes to the adapter's OnItemClickListener with the bound
 * position.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter
import com.valsaro.minebex.views.CircleImageView
import com.valsaro.beifanli.base.dialogcenter.NoInterestPopup
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.model.HomeDataokeProductBean

class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view), FeedStreamViewHolder {
    var rootView = view
    var nameText: TextView? = null
    var authorNameText: TextView? = null
    var couponText: TextView? = null
    var rankText: TextView? = null
    var brandNameText: TextView? = null
    var couponPriceText: TextView? = null
    var earnText: TextView? = null
    var hasSoldText: TextView? = null
    var couponBackText: TextView? = null
    var image: ImageView? = null
    var playButton: ImageView? = null
    var topMarkImage: ImageView? = null
    var bottomMarkImage: ImageView? = null
    var couponHintView: View? = null
    var couponLayout: LinearLayout? = null
    var authorAvatar: CircleImageView? = null
    var authorLayout: RelativeLayout? = null
    /**
     * This Paint is only used by applyBrandSpan to measure the brand name. It is created with
     * default settings and never configured in this class.
     */
    var paint: Paint? = Paint()

    init {
        nameText = rootView.findViewById(R.id.tvName)
        authorNameText = rootView.findViewById(R.id.tvAuthorName)
        couponText = rootView.findViewById(R.id.tvCoupon)
        rankText = rootView.findViewById(R.id.tvRank)
        brandNameText = rootView.findViewById(R.id.tvBrandName)
        couponPriceText = rootView.findViewById(R.id.tvCouponPrice)
        earnText = rootView.findViewById(R.id.tvEarn)
        hasSoldText = rootView.findViewById(R.id.tvHasSold)
        couponBackText = rootView.findViewById(R.id.tvCouponBack)
        image = rootView.findViewById(R.id.ivImage)
        playButton = rootView.findViewById(R.id.ivPlayBtn)
        topMarkImage = rootView.findViewById(R.id.ivLableTop)
        bottomMarkImage = rootView.findViewById(R.id.ivLabelBottom)
        couponHintView = rootView.findViewById(R.id.tvCouponHint)
        couponLayout = rootView.findViewById(R.id.ll_coupon)
        authorAvatar = rootView.findViewById(R.id.civHeadAuthorAvatar)
        authorLayout = rootView.findViewById(R.id.rlAuthor)
    }

    override fun bind(productBean: HomeDataokeProductBean, mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener, mContext: Context, pos: Int) {
        // The author row shows only when both avatar and name are non-empty. Otherwise it is GONE,
        // so a recycled holder does not keep showing an earlier author.
        if (!TextUtils.isEmpty(productBean.author_avatar)
                && !TextUtils.isEmpty(productBean.author_name)) {
            authorLayout?.visibility = View.VISIBLE
            ImageLoadUtils.loadImageWithDiskCache(mContext, productBean.author_avatar, authorAvatar)
            authorNameText?.text = productBean.author_name
        } else {
            authorLayout?.visibility = View.GONE
        }

        // Only the first picture is used. picture_list must hold at least one entry, or indexing
        // throws before the rest of the card is bound.
        ImageLoadUtils.loadImageWithDiskCache(mContext, productBean.picture_list[0], image)
        if (TextUtils.isEmpty(productBean.tags_category)) {
            rankText?.visibility = View.GONE
            rankText?.text = productBean.tags_category
        } else {
            rankText?.visibility = View.VISIBLE
            rankText?.text = productBean.tags_category
        }
        hasSoldText?.text = productBean.sale_desc
        val layoutParams = playButton?.layoutParams
        // The button records its role as the string tag "close" or "play". A null or empty
        // video_list makes it a 15dp close button that opens the not-interested popup. Any video
        // makes it a 20dp play badge, and ignoreClick gives it a listener so its taps stay on the
        // badge and do not reach the card.
        if (productBean.video_list == null || productBean.video_list.size == 0) {

            playButton?.tag = "close"
            layoutParams?.width = BdUtils.dpToPxFloat(15f)
            layoutParams?.height = BdUtils.dpToPxFloat(15f)
            playButton?.setImageResource(R.drawable.img_close)
            playButton?.setOnClickListener { showDialog(mContext, this@ProductViewHolder, it)  }
        } else {

            playButton?.tag = "play"
            layoutParams?.width = BdUtils.dpToPxFloat(20f)
            layoutParams?.height = BdUtils.dpToPxFloat(20f)
            playButton?.setImageResource(R.drawable.home_video_play_btn)
            playButton?.setOnClickListener { ignoreClick(it) }
        }
        // The params are assigned back so the view lays itself out again at the new size. Changing
        // width and height on the existing object does not by itself request a layout.
        playButton?.layoutParams = layoutParams

        // With a brand, the title is set later by applyBrandSpan, which is posted so it runs after
        // the brand TextView has been laid out and has a size to draw. Without a brand, the short
        // title is set at once.
        if (!TextUtils.isEmpty(productBean.brand_name)) {
            brandNameText?.text = productBean.brand_name
            brandNameText?.post { applyBrandSpan(this, productBean) }
        } else {
            nameText?.text = productBean.title_short
        }

        // The coupon block stays visible if there is either a coupon amount or a discount tag.
        // With only the tag, the amount and its hint are GONE inside the block.
        if (productBean.coupon_amount == 0 && TextUtils.isEmpty(productBean.tags_discount)) {
            couponLayout?.visibility = View.GONE
        } else {
            couponLayout?.visibility = View.VISIBLE
            if (productBean.coupon_amount == 0) {
                couponHintView?.visibility = View.GONE
                couponText?.visibility = View.GONE
            } else {
                couponHintView?.visibility = View.VISIBLE
                couponText?.visibility = View.VISIBLE
                couponText?.text = BdUtils.buildYenPrice(productBean.coupon_amount)
            }
        }

        if (TextUtils.isEmpty(productBean.tags_discount)) {
            couponBackText?.visibility = View.GONE
        } else {
            couponBackText?.visibility = View.VISIBLE
            couponBackText?.text = productBean.tags_discount
        }
        couponPriceText?.text = BdUtils.concatPriceText("", productBean.price_actual)
        if (productBean.commission == 0) {
            earnText?.visibility = View.GONE
        } else {
            earnText?.text = "返" + BdUtils.buildYenPrice(productBean.commission)
            earnText?.visibility = View.VISIBLE
        }
        if (productBean.top_mark != null) {
            topMarkImage?.visibility = View.VISIBLE
            ImageLoadUtils.loadImageDefault(mContext, productBean.top_mark.url, topMarkImage)
        } else {
            topMarkImage?.visibility = View.GONE
        }
        // The mark is drawn 16dp tall, and its width is scaled by the bean's width/height ratio.
        // For example, a 60x20 mark gives a ratio of 3, so its width is three times the 16dp
        // height in pixels.
        if (productBean.bottom_mark != null) {
            val layoutParam: ViewGroup.LayoutParams? = bottomMarkImage?.layoutParams
            val setHeight = BdUtils.dpToPx(mContext, 16)
            val with: Float = (productBean.bottom_mark.width.toFloat() / productBean.bottom_mark.height)
            layoutParam?.width = (setHeight * with).toInt()
            bottomMarkImage?.setLayoutParams(layoutParam)
            bottomMarkImage?.visibility = View.VISIBLE
            ImageLoadUtils.loadImageDefault(mContext, productBean.bottom_mark.url, bottomMarkImage)
        } else {
            bottomMarkImage?.visibility = View.GONE
        }
        // This is reassigned on each bind so the listener reports the position from the current
        // bind.
        itemView.setOnClickListener { dispatchItemClick(mOnItemClickListener, this, pos, it) }
    }


    /**
     * The adapter position comes from the parent RecyclerView's lookup of the holder's root view,
     * and the popup is centered over the Activity's decor view. Any failure is caught, such as a
     * root not attached to a RecyclerView or a Context that is not an Activity, and the popup is
     * then simply not shown.
     */
    private fun showDialog(mContext: Context, holder: ProductViewHolder, view: View?) {
        try {
            val playButton: ImageView? = holder.playButton
            val parent: RecyclerView = holder.rootView.parent as RecyclerView
            val pos: Int = parent.getChildAdapterPosition(holder.rootView)

            val popupWindow = NoInterestPopup(mContext, null, playButton, pos)
            val decorView: View = (mContext as Activity).window.decorView
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0)
        } catch (e: Throwable) {
        }
    }

    // Draws the brand label into a bitmap and puts it as an image span in front of the title.
    private fun applyBrandSpan(holder: ProductViewHolder, productBean: HomeDataokeProductBean) {
        // The brand TextView's drawing cache is the source image. If no cache can be built, for
        // instance when the view has no size yet, the plain short title is shown instead.
        holder.brandNameText?.isDrawingCacheEnabled = true
        holder.brandNameText?.buildDrawingCache()
        if (holder.brandNameText?.getDrawingCache() == null) {
            holder.nameText?.setText(productBean.title_short)
            return
        }

        // A separate bitmap is created from the cache before the cache is disabled. The drawable
        // wraps that bitmap with null Resources.
        val bitmap: Bitmap? = holder.brandNameText?.getDrawingCache()?.let {
            Bitmap.createBitmap(it)
        }
        holder.brandNameText?.isDrawingCacheEnabled = false
        val draw: Drawable = BitmapDrawable(null, bitmap)

        val paint = holder.paint
        // The span bounds come from the brand text width measured with the holder's Paint. For a
        // width of 70, the span is designSizeToPx(140 + 10) wide and designSizeToPx(34) tall.
        val totalWidth = paint?.measureText(productBean.brand_name)?.toInt() as Int
        Log.d("ProductViewHolder", "${productBean.brand_name} = $totalWidth")
        draw.setBounds(0, 0, BdUtils.designSizeToPx(totalWidth * 2 + totalWidth / 7), BdUtils.designSizeToPx(34))
        val degeImageSpan = BdUtils.CenteredImageSpan(draw)
        // The image span covers indices 0 to 4, which are the four letters of "oval". The brand
        // image replaces those letters, and the space after them separates it from the short
        // title.
        val builder = "oval " + productBean.title_short
        val spannableStringBuilder = SpannableString(builder)
        spannableStringBuilder.setSpan(degeImageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.nameText?.setText(spannableStringBuilder)
    }

    /**
     * The body is empty; attaching it as a listener still makes the play badge consume its own
     * clicks.
     */
    private fun ignoreClick(view: View?) {

    }

    /**
     * This passes the holder's itemView and the bound position; the view argument is not used.
     */
    private fun dispatchItemClick(mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener, holder: ProductViewHolder, pos: Int, view: View?) {
        mOnItemClickListener.onItemClick(holder.itemView, pos)
    }
}
