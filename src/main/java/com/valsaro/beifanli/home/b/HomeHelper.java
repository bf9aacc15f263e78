/*
 * Holds two home-page helpers. The first drops new products whose itemId matches any product from
 * the previous batch, so a newly loaded page does not repeat them. The second shows the
 * newcomer-welfare popup centred over a header view. A click on the popup opens the welfare target
 * through the router and sends a click event chosen by the welfare type. An exposure event is sent
 * as soon as the popup is shown.
 */
package com.valsaro.beifanli.home.b;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.home.dialog.HomeNormalPopwindow;
import com.valsaro.beifanli.home.model.HomeModelBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页helper
 */

public class HomeHelper {

    /**
     * 处理商品去重,过滤掉与之前商品ID相同的新增商品
     *
     * @param newProducts      新增商品
     * @param lastTenProduct 之前获取到的十个商品
     * @return 去重完成后的集合
     */
    public  ArrayList<ProductBean> deduplicateProducts(ArrayList<ProductBean> newProducts, ArrayList<ProductBean> lastTenProduct) {
        // If either list is null or empty, the same newProducts instance is returned as is, which
        // may be null. It is not filtered and not copied.
        if (lastTenProduct == null || lastTenProduct.size() == 0 || newProducts == null || newProducts.size() == 0) {
            return newProducts;
        }
        ArrayList<ProductBean> result = new ArrayList<>();
        //按照ID对比
        for (ProductBean newPro : newProducts) {
            // Null entries in newProducts are left out of the result, and null entries in the old
            // list are skipped.
            if (newPro == null) {
                continue;
            }
            boolean change = false;
            for (ProductBean oldPro : lastTenProduct) {
                if (oldPro == null) {
                    continue;
                }
                // Each new product is compared with every old product, and the first match rejects
                // it. For example, new ids [1,2,3] against old ids [2,4] give [1,3]. Repeats
                // inside newProducts itself are kept.
                if (newPro.itemId == oldPro.itemId) {
                    change = true;
                    LogUtils.debug("HomeFragmentHelper.deduplicationProductList", "newPro = " + GsonUtils.toJson(newPro));
                    LogUtils.debug("HomeFragmentHelper.deduplicationProductList", "oldPro = " + GsonUtils.toJson(oldPro));
                    break;
                }
            }
            if (!change) {
                result.add(newPro);
            }

        }
        return result;
    }



    /**
     * 新人福利弹窗
     */
    public  void showNewerWelfareDialog(final Context context, final HomeModelBean.NewerWelfare welfare, View headerView) {
        // welfare is dereferenced here without a check, so it must not be null.
        new HomeNormalPopwindow(context, welfare.img, new HomeNormalPopwindow.OnDialogClickListener() {
            @Override
            public void onAdClick() {
                // Any exception from routing or tracking is caught and printed, so a failed click
                // does not crash the popup.
                try {
                    HBRouter.open(context, welfare.target);
                    if (welfare.type == 1) {
                        PageTracker.getInstance().sendEvent("看视频领现金弹窗_开", null);
                    } else if (welfare.type == 2){
                        PageTracker.getInstance().sendEvent("引导0元购弹窗_继续领取0元购", null);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).showAtLocation(headerView, Gravity.CENTER, 0, 0);
        HashMap<String, Object> map = new HashMap<>();
        // Types other than 1 or 2 still send float_start, but with an empty map.
        if (welfare.type == 1) {
            map.put("e_name", "看视频领取现金弹窗曝光");
        } else if (welfare.type == 2){
            map.put("e_name", "引导0元购弹窗曝光");
        }
        PageTracker.getInstance().sendGlobalEvent("float_start", map);
    }


}
