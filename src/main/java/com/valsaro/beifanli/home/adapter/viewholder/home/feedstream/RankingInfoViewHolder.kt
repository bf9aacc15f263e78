/*
 * Renders a feed-stream card holding a ranking: a header with a title, a description and a
 * background image, plus up to three ranked product slots. The constructor looks up every slot
 * view once, and the holder reuses those views on every bind. bind fills the header from
 * rank_info.top_info and first hides all three slot containers. It then passes each of the first
 * three ranking_list entries to fillRankItem, together with that slot's views. fillRankItem
 * reveals the slot and picks one of three displays: a commission, a coupon, or a plain
 * struck-through price.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.model.HomeDataokeProductBean
import com.valsaro.beifanli.home.model.RankingList

class RankingInfoViewHolder(view: View): RecyclerView.ViewHolder(view), FeedStreamViewHolder {

    var rootView: View = view

    //榜单背景图
    var bgImage: ImageView? = view.findViewById(R.id.ivBg)
    //榜单标题
    var title: TextView? = view.findViewById(R.id.tvTitle)
    //榜单描述
    var explain: TextView? = view.findViewById(R.id.tvExplain)

    //第1名
    var container1: RelativeLayout? = view.findViewById(R.id.rlContainer1)
    /**
     * Every slot view is nullable and accessed with safe calls, so a layout without one of these
     * ids skips that view instead of failing.
     */
    var icon1: ImageView? = view.findViewById(R.id.ivIcon1)
    var level1: ImageView? = view.findViewById(R.id.ivLevel1)
    var name1: TextView? = view.findViewById(R.id.tvName1)
    var couponLayout1: LinearLayout? = view.findViewById(R.id.llCoupon1)
    var couponHint1: TextView? = view.findViewById(R.id.tvCouponHint1)
    var earn1: TextView? = view.findViewById(R.id.tvEarn1)
    var coupon1: TextView? = view.findViewById(R.id.tvCoupon1)
    var beforeCouponPrice1: TextView? = view.findViewById(R.id.tvBeforeCouponPrice1)
    var couponPrice1: TextView? = view.findViewById(R.id.tvCouponPrice1)
    var quanLayout1: LinearLayout? = view.findViewById(R.id.llQuan1)

    //第2名
    var container2: RelativeLayout? = view.findViewById(R.id.rlContainer2)
    var icon2: ImageView? = view.findViewById(R.id.ivIcon2)
    var level2: ImageView? = view.findViewById(R.id.ivLevel2)
    var earn2: TextView? = view.findViewById(R.id.tvEarn2)
    var couponHint2: TextView? = view.findViewById(R.id.tvCouponHint2)
    var name2: TextView? = view.findViewById(R.id.tvName2)
    var couponLayout2: LinearLayout? = view.findViewById(R.id.llCoupon2)
    var coupon2: TextView? = view.findViewById(R.id.tvCoupon2)
    var beforeCouponPrice2: TextView? = view.findViewById(R.id.tvBeforeCouponPrice2)
    var couponPrice2: TextView? = view.findViewById(R.id.tvCouponPrice2)
    var quanLayout2: LinearLayout? = view.findViewById(R.id.llQuan2)

    //第3名
    var container3: RelativeLayout? = view.findViewById(R.id.rlContainer3)
    var icon3: ImageView? = view.findViewById(R.id.ivIcon3)
    var level3: ImageView? = view.findViewById(R.id.ivLevel3)
    var earn3: TextView? = view.findViewById(R.id.tvEarn3)
    var couponHint3: TextView? = view.findViewById(R.id.tvCouponHint3)
    var name3: TextView? = view.findViewById(R.id.tvName3)
    var couponLayout3: LinearLayout? = view.findViewById(R.id.llCoupon3)
    var coupon3: TextView? = view.findViewById(R.id.tvCoupon3)
    var beforeCouponPrice3: TextView? = view.findViewById(R.id.tvBeforeCouponPrice3)
    var couponPrice3: TextView? = view.findViewById(R.id.tvCouponPrice3)
    var quanLayout3: LinearLayout? = view.findViewById(R.id.llQuan3)


    override fun bind(productBean: HomeDataokeProductBean, mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener, mContext: Context, position: Int) {

        val rankeInfo = productBean.rank_info
        //顶部基本信息
        val rankeInfoChild = rankeInfo.top_info
        title?.text = rankeInfoChild.title
        explain?.text = rankeInfoChild.text
        // An empty or null text_color falls back to the default orange. A colour without a leading
        // # gets one, so "FF0000" becomes "#FF0000", length 7, and is accepted. A value such as
        // "FFF" becomes "#FFF", length 4, which fails the length check and also falls back to the
        // default.
        if (!TextUtils.isEmpty(rankeInfoChild.text_color)){
            var color = rankeInfoChild.text_color
            if (!color.startsWith("#")){color="#$color"}
            if (color.length == 7 || color.length == 9){
                explain?.setTextColor(Color.parseColor(color))
            }else{
                explain?.setTextColor(Color.parseColor("#FFA900"))
            }
        }else{
            explain?.setTextColor(Color.parseColor("#FFA900"))
        }

        // The background image is loaded through the disk-cached loader, the same one used for
        // each slot's icon and rank mark.
        ImageLoadUtils.loadImageWithDiskCache(mContext,rankeInfoChild.img,bgImage)

        val rankelist = rankeInfo.ranking_list

        // The slots are hidden before filling because a recycled holder may still show slots from
        // an earlier, longer list. For example, a two-entry list leaves slot 3 hidden.
        container1?.visibility=View.GONE
        container2?.visibility=View.GONE
        container3?.visibility=View.GONE

        // Only indices 0 to 2 map to a slot, so extra entries are ignored. An empty list leaves
        // all three slots hidden.
        for (i in 0 until rankelist.size){
            when(i){
                0-> fillRankItem(mContext,rankelist[i],name1,container1,icon1,level1,couponLayout1,couponHint1,coupon1,couponPrice1,beforeCouponPrice1,earn1,quanLayout1)
                1-> fillRankItem(mContext,rankelist[i],name2,container2,icon2,level2,couponLayout2,couponHint2,coupon2,couponPrice2,beforeCouponPrice2,earn2,quanLayout2)
                2-> fillRankItem(mContext,rankelist[i],name3,container3,icon3,level3,couponLayout3,couponHint3,coupon3,couponPrice3,beforeCouponPrice3,earn3,quanLayout3)
            }
        }
    }

    /**
     * Runs once per visible slot. It takes the entry plus that slot's views, so one routine serves
     * all three slots.
     */
    fun fillRankItem(mContext: Context,rankeInfoChild: RankingList,name: TextView?,container: RelativeLayout?,icon: ImageView?,level:ImageView?,couponLayout: LinearLayout?,couponHint: TextView?,coupon: TextView?,couponPrice: TextView?,beforeCouponPrice: TextView?,earn: TextView?,quanLayout: LinearLayout?){
        //rankeInfoChild 要显示的item数据，（rank_info中的ranking_list分别填入三个子条目中）
        //name icon level earn coupon couponPrice beforeCouponPrice quanLayout为子条目的各个view。(container也是)
        container?.visibility=View.VISIBLE
        ImageLoadUtils.loadImageWithDiskCache(mContext, rankeInfoChild.img,icon)
        ImageLoadUtils.loadImageWithDiskCache(mContext, rankeInfoChild.top_mark, level)

        name?.text = rankeInfoChild.title
        // A non-zero commission takes precedence, so the coupon is not shown even when
        // coupon_amount is also set.
        if (rankeInfoChild.commission==0){
            earn?.visibility= View.GONE//  不显示佣金
            if (rankeInfoChild.coupon_amount==0){
                quanLayout?.visibility=View.GONE
                //  啥也不显示或 显示 rankeInfoChild.price
                if (rankeInfoChild.price==0){
                    // INVISIBLE rather than GONE keeps the empty space, so the slot keeps its
                    // layout when there is no original price.
                    beforeCouponPrice?.visibility=View.INVISIBLE
                }else{
                    // With no commission and no coupon, the original price is shown with a
                    // strike-through. For example, price 10 goes through buildYenPrice and is
                    // displayed crossed out.
                    BdUtils.setStrikeThrough(beforeCouponPrice)
                    beforeCouponPrice?.text= BdUtils.buildYenPrice(rankeInfoChild.price)
                    beforeCouponPrice?.visibility=View.VISIBLE
                }
            }else{
                //  显示实际价格(终价)与优惠券
                quanLayout?.visibility=View.VISIBLE
                // The coupon branch hides both the commission and the original price, so only the
                // coupon amount and the final price remain.
                earn?.visibility=View.GONE
                beforeCouponPrice?.visibility=View.GONE
                couponHint?.visibility=View.VISIBLE
                coupon?.visibility=View.VISIBLE
                coupon?.text= BdUtils.buildYenPrice(rankeInfoChild.coupon_amount)
            }
        }else{
             //2.显示实际价格(终价);3.显示返佣金额
            quanLayout?.visibility=View.GONE//  不显示优惠券
            // The commission text is the prefix "返" followed by the yen-formatted commission
            // amount.
            earn?.text="返"+ BdUtils.buildYenPrice(rankeInfoChild.commission)
            beforeCouponPrice?.visibility= View.GONE
            earn?.visibility=View.VISIBLE
        }
        // The final price is written in every branch, after the choice above, so each visible slot
        // always shows price_actual.
        couponPrice?.text= BdUtils.concatPriceText("",rankeInfoChild.price_actual)//  实际价格
    }

}
