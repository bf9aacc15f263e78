/*
 * Gives access to WeChat-related configuration. loadUsingWxId reads using_wx_id through
 * ConfigManager. refreshWxAppId re-initialises ShareConfig and clears the weixinApi field when
 * getWxAppId differs from Consts.wxAppId.
 */
package com.valsaro.beifanli;

import android.text.TextUtils;

import com.minebex.common.share.platform.WxPlatform;
import com.minebex.common.share.util.ShareConfig;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.beifanli.base.config.ConfigManager;

import java.lang.reflect.Field;

public class WxShareConfig {

    /**
     * Filled by Gson from the JSON key using_wx_id; the initializer leaves it at 0 when that key
     * is absent.
     */
    @SerializedName("using_wx_id")
    private int usingWxId = 0;

    public int getUsingWxId() {
        return usingWxId;
    }

    public static int loadUsingWxId() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            WxShareConfig wxShareConfig = configManager.getConfig(WxShareConfig.class);
            return wxShareConfig.getUsingWxId();
        }
        return 0;
    }

    public static void refreshWxAppId() {
        String newAppId = getWxAppId();
        // TextUtils.equals treats two nulls as equal, so an unchanged id (null included) rebuilds
        // nothing.
        if (!TextUtils.equals(newAppId, Consts.wxAppId)) {
            Consts.wxAppId = newAppId;
            ShareConfig.init(ShareConfig.builder().setWxAppId(Consts.wxAppId).setQqAppId("YOUR_QQ_APP_ID"));
            // 当微信id发生了变化后，需要把WXAPI置空，让其重新生成实例
            WxPlatform wxPlatform = new WxPlatform();
            try {
                // The field is cleared by reflection on a new WxPlatform instance; a missing field
                // or an access failure is only printed.
                Field field = wxPlatform.getClass().getDeclaredField("weixinApi");
                field.setAccessible(true);
                field.set(wxPlatform, null);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }
}
