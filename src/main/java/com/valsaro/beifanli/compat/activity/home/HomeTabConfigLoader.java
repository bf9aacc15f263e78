package com.valsaro.beifanli.compat.activity.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.beifanli.base.utils.JsonUtils;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.compat.model.HomeTabConfigResponse;
import com.valsaro.beifanli.compat.request.HomeTabConfigRequest;
import com.valsaro.beifanli.compat.stub.CompatHolder;

import de.greenrobot.event.EventBus;

/**
 * 首页底部Tab配置
 * Asks the server for the home tab bar (rebate.home.base.tab.get); a configuration other than the
 * one the bar shows is stored where HomeTabConfigData reads it, and CompatHolder is posted so that
 * HomeActivity rebuilds the bar. Also fits the bar's background picture to the screen width.
 */
public class HomeTabConfigLoader {

    public void loadTabConfig(final Activity activity, final ImageView bottomBg, final ImageView firstTabImg) {
        HomeTabConfigRequest request = new HomeTabConfigRequest();
        request.setRequestListener(new ApiRequestListener<HomeTabConfigResponse>() {
            @Override
            public void onSuccess(HomeTabConfigResponse result) {
                if (result == null || !result.success || result.data == null || result.data.configs == null
                        || result.data.configs.isEmpty() || activity.isFinishing()) {
                    return;
                }
                if (!result.data.equals(HomeTabConfigData.getInstance(activity))) {
                    PrefsUtils.putSecureString(activity, HomeTabConfigData.HOME_TAB_CONFIG,
                            HomeTabConfigData.HOME_TAB_CONFIG_KEY, JsonUtils.toJson(result.data));
                    EventBus.getDefault().post(new CompatHolder());
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue(request);
    }

    /** Shows the picture across the bottom bar at the screen's width, keeping its proportions. */
    public void fitBitmapToBottom(Activity activity, ImageView bottomBg, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = bottomBg.getLayoutParams();
        params.width = width;
        params.height = bitmap.getHeight() * width / bitmap.getWidth();
        bottomBg.setLayoutParams(params);
        bottomBg.setImageBitmap(bitmap);
        bottomBg.setVisibility(View.VISIBLE);
    }
}
