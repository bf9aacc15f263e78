/*
 * Fills the product detail screen's intro area for the new-user free-activity case. The
 * constructor inflates the intro layout into the activity's mFlContainer1 and caches its views.
 * onDataLoaded then copies prices, sale text, the tag image and an optional activity-hint list
 * from data.newerFreeActivity, hides the activity's bottom bar and writes the purchase texts into
 * the activity's buy views. The tracking methods and showGoTaoBaoDialog send PageTracker events
 * under fixed names for this flow. onRetry does nothing and isLoading always reports false.
 */
package com.valsaro.beifanli.home.adapter;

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
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.activity.PdtDetailActivity;
import com.valsaro.beifanli.home.model.ProductDetailTem;
import com.valsaro.beifanli.interfaces.IProductDetailAdapter;

import java.util.HashMap;

public class NewerActivityIntroAdapter implements IProductDetailAdapter {
    PdtDetailActivity activity;
    protected View rootView;

    protected ProductDetailTem.ProductDetailTemData productDetail;

    protected TextView priceHintText;
    protected TextView originPriceText;
    protected TextView priceText;
    protected ImageView newerTagImage;
    protected TextView saleCountText;
    protected RecyclerView activityRecycler;

    public NewerActivityIntroAdapter(PdtDetailActivity pdtDetailActivity) {
        activity = pdtDetailActivity;
        // With attachToRoot true, the layout is added to mFlContainer1 and the returned view is
        // that container, so the lookups below search the whole container.
        rootView = LayoutInflater.from(pdtDetailActivity).inflate(R.layout.view_pdt_newer_activity_introduce, activity.mFlContainer1, true);
        priceHintText = (TextView) rootView.findViewById(R.id.tvPriceHint);
        saleCountText = (TextView) rootView.findViewById(R.id.tvSaleCount);
        priceText = (TextView) rootView.findViewById(R.id.tvPrice);
        originPriceText = (TextView) rootView.findViewById(R.id.tvOriginPrice);
        newerTagImage = (ImageView) rootView.findViewById(R.id.ivNewerTag);
        activityRecycler = (RecyclerView) rootView.findViewById(R.id.rvActivity);
        // The strike-through is applied once here, so every later price set on originPriceText
        // shows crossed out.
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
        // data.newerFreeActivity must be non-null, because every field read below goes through it.
        ProductDetailTem.NewerFreeActivityBean newerFreeActivityBean = data.newerFreeActivity;
        productDetail = data;
        priceHintText.setText(newerFreeActivityBean.priceHint);
        originPriceText.setText(BdUtils.concatPriceText("￥", newerFreeActivityBean.price));
        priceText.setText(BdUtils.buildPriceSpan("￥", newerFreeActivityBean.discountPrice, 26));
        saleCountText.setText(newerFreeActivityBean.itemSaleDesc);
        ImageLoadUtils.loadImageDefault(activity, newerFreeActivityBean.activityImg, newerTagImage);
        // A null or empty activity list hides the recycler. Otherwise each call sets a new
        // vertical LinearLayoutManager and a new ActivityHintAdapter over that list.
        if (data.newerFreeActivity.activityArray == null || data.newerFreeActivity.activityArray.size() == 0) {
            activityRecycler.setVisibility(View.GONE);
        } else {
            activityRecycler.setVisibility(View.VISIBLE);
            activityRecycler.setLayoutManager(new LinearLayoutManager(activity));
            ActivityHintAdapter adapter = new ActivityHintAdapter(activity, newerFreeActivityBean.activityArray);
            activityRecycler.setAdapter(adapter);
        }
        // The bottom text goes into mTvBuySavePriceHint and the top text into mTvBuySavePrice.
        activity.setBottomBarShown(false);
        activity.mTvBuySavePriceHint.setText(newerFreeActivityBean.purchaseBottomText);
        activity.mTvBuySavePrice.setText(newerFreeActivityBean.purchaseTopText);

    }


    @Override
    public void trackProductEvent(String router, String iid, String platform, String utmSource, String cid) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("router", router);
        maps.put("item_id", iid);
        maps.put("platform", platform);
        PageTracker.getInstance().sendEvent("0元购_商品详情_购买点击", maps);
    }

    @Override
    public void onProductEvent(String router, String iid) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("router", router);
        maps.put("item_id", iid);
        PageTracker.getInstance().sendEvent("0元购_商品详情_商详点击", maps);
    }

    /**
     * 展示淘宝授权弹窗
     */
    @Override
    public void showGoTaoBaoDialog(PdtDetailActivity pdtDetailActivity) {
        ConfirmGoTaoBaoDialog dialog = new ConfirmGoTaoBaoDialog(pdtDetailActivity);
        // onShow sends a global "float_start" event with the exposure name under e_name. onConfirm
        // sends the click event with an empty map.
        dialog.setCallback(new ConfirmGoTaoBaoDialog.ICallback() {
            @Override
            public void onShow() {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("e_name", "0元购_商品详情_淘宝授权弹窗曝光");
                PageTracker.getInstance().sendGlobalEvent("float_start", maps);
            }

            @Override
            public void onConfirm() {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                PageTracker.getInstance().sendEvent("0元购_商品详情_淘宝授权弹窗点击", maps);
            }
        });
        // The dialog is shown through the activity passed in, not through the stored activity
        // field.
        pdtDetailActivity.showDialogSafely(dialog);
    }
}
