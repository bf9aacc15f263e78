/*
 * One tab's settings: title colours, images, status bar flags, an identifier and a target.
 * configTargetType classifies the target string, and equals and hashCode cover all nine fields so
 * that tabs compare by value.
 */
package com.valsaro.beifanli.compat.model;

import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.Objects;

/**
 * 单个 TabBar 数据
 */
public class HomeTabConfigModel extends MineBexBaseModel {

    public static final int TARGET_TYPE_ILLEGAL = -1;
    public static final int TARGET_TYPE_HYBRID = 1;
    public static final int TARGET_TYPE_WEEX = 2;
    public static final int TARGET_TYPE_TARGET = 3;

    public String title;
    public String title_color;
    public String title_selected_color;
    public String img;
    public String selected_img;
    /**
     * Defaults to true for tabs built with the constructor.
     */
    public boolean hide_status_bar = true;
    public boolean is_status_bar_black;
    public String identifier;
    public String target;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeTabConfigModel that = (HomeTabConfigModel) o;
        return hide_status_bar == that.hide_status_bar && is_status_bar_black == that.is_status_bar_black && Objects.equals(title, that.title) && Objects.equals(title_color, that.title_color) && Objects.equals(title_selected_color, that.title_selected_color) && Objects.equals(img, that.img) && Objects.equals(selected_img, that.selected_img) && Objects.equals(identifier, that.identifier) && Objects.equals(target, that.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, title_color, title_selected_color, img, selected_img, hide_status_bar, is_status_bar_black, identifier, target);
    }

    /**
     * 目标地址类型
     *
     * @see #TARGET_TYPE_HYBRID
     * @see #TARGET_TYPE_WEEX
     * @see #TARGET_TYPE_TARGET
     */
    public int configTargetType() {
        if (TextUtils.isEmpty(target)) {
            return TARGET_TYPE_ILLEGAL;
        }
        try {
            // startsWith("http") also matches https. Only the encoded path is checked, so a query
            // string is ignored: a path ending in home.js followed by "?x=1" still gives
            // TARGET_TYPE_WEEX, and one ending in .html gives TARGET_TYPE_HYBRID. A route such as
            // "bfl/mart/home" gives TARGET_TYPE_TARGET.
            if (target.startsWith("http")) {
                Uri targetUri = Uri.parse(target);
                String path = targetUri.getEncodedPath();
                if (path != null && path.endsWith(".js")) {
                    return TARGET_TYPE_WEEX;
                }
                return TARGET_TYPE_HYBRID;
            }
            return TARGET_TYPE_TARGET;
        } catch (Exception e) {
            return TARGET_TYPE_ILLEGAL;
        }
    }


}
