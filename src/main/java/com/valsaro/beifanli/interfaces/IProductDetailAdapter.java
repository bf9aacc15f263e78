package com.valsaro.beifanli.interfaces;

import android.text.TextUtils;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;
import com.valsaro.beifanli.home.activity.PdtDetailActivity;
import com.valsaro.beifanli.home.model.ProductDetailTem;

import java.util.HashMap;

/**
 * @描述: UI 接口回调
 **/

public interface IProductDetailAdapter {

    void onDataLoaded(ProductDetailTem.ProductDetailTemData data);

    void onRetry();

    boolean isLoading();

    default void onProductEvent(String router, String itemId) {
    }

    /** The detail screen is going away: release what the adapter holds. */
    default void destroy() {
    }

    /**
     * 记录商品相关的点击浏览路由
     *
     * @param router       router
     * @param itemId       item_id
     * @param platform     platform
     * @param utmSource    utm_source
     * @param utmCampaign  utm_campaign
     */
    default void trackProductEvent(String router, String itemId, String platform, String utmSource, String utmCampaign) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("router", router);
        param.put("item_id", itemId);
        param.put("platform", platform);
        if (!TextUtils.isEmpty(utmSource) && !TextUtils.isEmpty(utmCampaign)) {
            param.put("utm_source", utmSource);
            param.put("", utmCampaign);
        }
        PageTracker.getInstance().sendEvent("", param);
    }

    default void showGoTaoBaoDialog(PdtDetailActivity activity) {
        ConfirmGoTaoBaoDialog dialog = new ConfirmGoTaoBaoDialog(activity);
        activity.showDialogSafely(dialog);
    }
}
