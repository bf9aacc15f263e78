/*
 * Holds the home tab bar configuration as a lazily built, process-wide cache. getInstance reads a
 * JSON string from secure preferences and parses it. It falls back to a built-in four-tab layout
 * when the string is empty or parsing yields null. The result is kept until clearData resets the
 * cache, and the next call then reads preferences again. equals and hashCode compare the colours,
 * the background image and the tab list, so two configurations compare by value.
 */
package com.valsaro.beifanli.compat.model;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.beifanli.base.utils.JsonUtils;
import com.valsaro.beifanli.compat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 首页 TabBar 数据
 */
public class HomeTabConfigData extends MineBexBaseModel {

    /**
     * Preference file name and key under which the JSON configuration is stored and read.
     */
    public static final String HOME_TAB_CONFIG = "HOME_TAB_CONFIG";
    public static final String HOME_TAB_CONFIG_KEY = "HOME_TAB_CONFIG_KEY";

    public String background_color;
    public String background_img;
    public List<HomeTabConfigModel> configs;

    /**
     * Cached instance: once built it stays set, so later changes to preferences are not seen until
     * clearData is called.
     */
    private static HomeTabConfigData mConfigData;


    private HomeTabConfigData() {

    }

    public static HomeTabConfigData getInstance(Context context) {
        if (mConfigData == null) {
            String configJson = PrefsUtils.getSecureString(context, HOME_TAB_CONFIG, HOME_TAB_CONFIG_KEY);
            if (TextUtils.isEmpty(configJson)) {
                mConfigData = getDefaultData();
            } else {
                mConfigData  = JsonUtils.fromJson(configJson, HomeTabConfigData.class);
            }

            // Covers a stored string that parses to null, so getInstance never returns null.
            if (mConfigData == null){
                mConfigData = getDefaultData();
            }
        }
        return mConfigData;
    }

    public static void clearData() {
        mConfigData = null;
    }

    private static HomeTabConfigData getDefaultData() {
        HomeTabConfigData homeTabConfigData = new HomeTabConfigData();
        homeTabConfigData.background_color = "#FFFFFF";
        homeTabConfigData.background_img = "";
        HomeTabConfigModel home = new HomeTabConfigModel();
        home.title = "首页";
        home.title_color = "#979797";
        home.title_selected_color = "#FF4119";
        // Local tabs store a drawable resource id as a decimal string in img and leave
        // selected_img empty, while the second tab uses remote images for both states.
        home.img = String.valueOf(R.drawable.selecter_home_tab_home);
        home.selected_img = "";
        home.hide_status_bar = true;
        home.is_status_bar_black = false;
        // Targets decide how configTargetType classifies each tab. This route has no http scheme
        // and gives TARGET_TYPE_TARGET. The second tab's http page gives TARGET_TYPE_HYBRID, and
        // the last two tabs' paths end in .js and give TARGET_TYPE_WEEX.
        home.identifier = "home";
        home.target = "bfl/mart/home";

        HomeTabConfigModel menu = new HomeTabConfigModel();
        menu.title = "榜单";
        menu.title_color = "#979797";
        menu.title_selected_color = "#FF4119";
        menu.img = "http://img.cdn.example/open202105/f70ea133428e054f_72x72.png";
        menu.selected_img = "http://img.cdn.example/open202105/c471827225dea7e2_72x72.png";
        menu.hide_status_bar = true;
        menu.is_status_bar_black = false;
        menu.identifier = "3999";
        menu.target = "https://m.shop.example/m/usual/rush_to_buy_taoke.html?noback=1&app_statusBarHidden=1&app_navigationBarHidden=1";
        HomeTabConfigModel material = new HomeTabConfigModel();
        material.title = "素材圈";
        material.title_color = "#979797";
        material.title_selected_color = "#FF4119";
        material.img = String.valueOf(R.drawable.selecter_home_tab_market);
        material.selected_img = "";
        material.hide_status_bar = true;
        material.is_status_bar_black = false;
        material.identifier = "quality";
        material.target = "https://m.shop.example/ctl/dist/weex/material_circle/college.js";

        HomeTabConfigModel mine = new HomeTabConfigModel();
        mine.title = "我的";
        mine.title_color = "#979797";
        mine.title_selected_color = "#FF4119";
        mine.img = String.valueOf(R.drawable.selecter_home_tab_mine);
        mine.selected_img = "";
        mine.hide_status_bar = true;
        // Only this tab asks for a black status bar.
        mine.is_status_bar_black = true;
        mine.identifier = "mine";
        mine.target = "https://m.shop.example/ctl/dist/weex/mine/home.js";
        // List order matters, since equals compares configs element by element in order.
        homeTabConfigData.configs = new ArrayList<>();
        homeTabConfigData.configs.add(home);
        homeTabConfigData.configs.add(menu);
        homeTabConfigData.configs.add(material);
        homeTabConfigData.configs.add(mine);
        return homeTabConfigData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeTabConfigData that = (HomeTabConfigData) o;
        return Objects.equals(background_color, that.background_color) && Objects.equals(background_img, that.background_img) && Objects.equals(configs, that.configs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(background_color, background_img, configs);
    }
}
