/*
 * Fills the seckill product intro. It inflates the same layout into the same container
 * (mFlContainer1) as the new-user adapter, but reads from data.realSeckillActivity: prices, an
 * optional sale text, the tag image and an optional activity-hint list. It then hides the bottom
 * bar and styles the buy button from seckillInfo. When seckillStatus is 3, it opens the sold-out
 * target right away and records that target on the activity. The buy-click event also carries the
 * activity's current seckill status text. onRetry does nothing and isLoading always returns false.
 */
package com.valsaro.beifanli.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.activity.PdtDetailActivity;
import com.valsaro.beifanli.home.model.ProductDetailTem;
import com.valsaro.beifanli.interfaces.IProductDetailAdapter;

import java.util.HashMap;

/**
 * 秒杀商详
 */
public class SeckillIntroAdapter implements IProductDetailAdapter {
    PdtDetailActivity activity;
    protected View rootView;

    protected ProductDetailTem.ProductDetailTemData productDetail;

    protected TextView priceHintText;
    protected TextView originPriceText;
    protected TextView priceText;
    protected ImageView newerTagImage;
    protected TextView saleCountText;
    protected RecyclerView activityRecycler;

    public SeckillIntroAdapter(PdtDetailActivity pdtDetailActivity) {
        activity = pdtDetailActivity;
        // The layout and view ids are the same as in the new-user adapter, and attachToRoot makes
        // rootView the container itself.
        rootView = LayoutInflater.from(pdtDetailActivity).inflate(R.layout.view_pdt_newer_activity_introduce, activity.mFlContainer1, true);
        priceHintText = (TextView) rootView.findViewById(R.id.tvPriceHint);
        saleCountText = (TextView) rootView.findViewById(R.id.tvSaleCount);
        priceText = (TextView) rootView.findViewById(R.id.tvPrice);
        originPriceText = (TextView) rootView.findViewById(R.id.tvOriginPrice);
        newerTagImage = (ImageView) rootView.findViewById(R.id.ivNewerTag);
        activityRecycler = (RecyclerView) rootView.findViewById(R.id.rvActivity);
        BdUtils.setStrikeThrough(originPriceText);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onDataLoaded(ProductDetailTem.ProductDetailTemData data) {
        // data.realSeckillActivity must be non-null, because every read below goes through it.
        ProductDetailTem.RealSeckillActivity realSeckillActivity = data.realSeckillActivity;
        productDetail = data;
        priceHintText.setText(realSeckillActivity.priceHint);
        originPriceText.setText(BdUtils.concatPriceText("￥", realSeckillActivity.itemPrice));
        priceText.setText(BdUtils.buildPriceSpan("￥", realSeckillActivity.itemDiscountPrice, 26));
        // An empty sale description hides the text. A non-empty one only sets the text and leaves
        // visibility as it was.
        if (TextUtils.isEmpty(realSeckillActivity.itemSaleDesc))
            saleCountText.setVisibility(View.GONE);
        else
            saleCountText.setText(realSeckillActivity.itemSaleDesc);
        ImageLoadUtils.loadImageDefault(activity, realSeckillActivity.activityImg, newerTagImage);
        // A null or empty list hides the recycler. Otherwise each call sets a new
        // LinearLayoutManager and a new ActivityHintAdapter.
        if (realSeckillActivity.activityArray == null || realSeckillActivity.activityArray.size() == 0) {
            activityRecycler.setVisibility(View.GONE);
        } else {
            activityRecycler.setLayoutManager(new LinearLayoutManager(activity));
            ActivityHintAdapter adapter = new ActivityHintAdapter(activity, realSeckillActivity.activityArray);
            activityRecycler.setAdapter(adapter);
        }
        activity.setBottomBarShown(false);
        // Any exception from reading seckillInfo or from setBuyButtonStyle is printed and binding
        // continues. For example, a null seckillInfo leaves the button style unchanged.
        try {
            activity.setBuyButtonStyle(realSeckillActivity.seckillInfo.seckillBackgroundColor, realSeckillActivity.seckillInfo.seckillHint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status check reads seckillInfo without a guard, so seckillInfo must be non-null to
        // get past this line.
        if (data.realSeckillActivity.seckillInfo.seckillStatus == 3) {
            // On status 3 the router opens soldOutTarget immediately, and the activity keeps the
            // same target for its own later use.
            Router.openRouterOrUrl(activity, data.realSeckillActivity.seckillInfo.soldOutTarget);
            activity.setSoldOutTarget(data.realSeckillActivity.seckillInfo.soldOutTarget);
        }
    }


    /**
     * 统计购买按钮点击
     */
    @Override
    public void trackProductEvent(String router, String iid, String platform, String utmSource, String cid) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("router", router);
        maps.put("item_id", iid);
        maps.put("platform", platform);
        // The status text comes from the activity at click time. utmSource and cid are not sent.
        maps.put("status", activity.getSeckillStatusText());
        PageTracker.getInstance().sendEvent("秒杀商详购买按钮点击", maps);
    }

    @Override
    public void onProductEvent(String router, String iid) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("router", router);
        maps.put("item_id", iid);
        PageTracker.getInstance().sendEvent("秒杀商详点击", maps);
    }

    /**
     * 展示淘宝授权弹窗
     */
    @Override
    public void showGoTaoBaoDialog(PdtDetailActivity pdtDetailActivity) {
        ConfirmGoTaoBaoDialog dialog = new ConfirmGoTaoBaoDialog(pdtDetailActivity);
        // onShow sends a global "float_start" event with this flow's exposure name under e_name.
        // onConfirm sends the click event with an empty map.
        dialog.setCallback(new ConfirmGoTaoBaoDialog.ICallback() {
            @Override
            public void onShow() {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("e_name", "秒杀商详_商品详情_淘宝授权弹窗曝光");
                PageTracker.getInstance().sendGlobalEvent("float_start", maps);
            }

            @Override
            public void onConfirm() {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                PageTracker.getInstance().sendEvent("秒杀商详_商品详情_淘宝授权弹窗点击", maps);
            }
        });
        // The dialog is shown through the activity passed in, not through the stored field.
        pdtDetailActivity.showDialogSafely(dialog);
    }

}
