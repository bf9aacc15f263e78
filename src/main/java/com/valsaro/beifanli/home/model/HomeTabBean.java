/*
 * Describes the category-tab response with camelCase fields: status values and a DataBean with
 * theme defaults, the top bar, a CategorysBean list and a message entry. Unlike
 * HomeDataokeTabBean, SearchIcon here extends MineBexBaseModel directly and holds only url, height
 * and width. SearchIconInfoBean holds url, title, target and type, with no size.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

/**
 * 分类bean
 * <p>
 * 分类接口返回所有业务字段
 */
public class HomeTabBean extends MineBexBaseModel {

    public boolean success;
    public String message;
    public int code;
    public DataBean data;

    public static class DataBean extends MineBexBaseModel {
        /**
         * 分类icon地址
         */
        public String categoryIcon;

        /**
         * 默认主题色
         */
        public String defaultThemeColor;

        /**
         * 顶部bar
         */
        public TopBarInfoBean topBarInfo;

        /**
         * Entries are CategorysBean, which is Parcelable and so can be placed in a Bundle or
         * Intent.
         */
        public List<CategorysBean> categorys;

        public HomeMessageEntreBean homeMessageEntre;

        public String categoryTarget;
    }

    public static class TopBarInfoBean extends MineBexBaseModel {
        /**
         * 顶部图片
         */
        public String img;

        /**
         * 图片跳转路由
         */
        public String target;

        /**
         * 图片最新宽
         */
        public int width;

        /**
         * 图片最新高
         */
        public int height;

        /**
         * 搜索提示语
         */
        public String searchPlaceholder;

        /**
         * 平台图标
         */
        public String platformSource;

        public SearchIconInfoBean leftIcon;
        /**
         * searchIcon has a size but no target, while leftIcon and rightIcon have a target but no
         * size.
         */
        public SearchIcon searchIcon;
        public SearchIconInfoBean rightIcon;
        public BottomTipBean bottomTip;
    }

    public static class SearchIcon extends MineBexBaseModel {
        public String url;
        public int height;
        public int width;
    }

    public static class SearchIconInfoBean extends MineBexBaseModel {
        public String url;
        public String title;
        public String target;
        public String type;
    }

    public static class BottomTipBean extends MineBexBaseModel {
        public String title;
        public String target;
        public String actionTitle;
    }

    public static class HomeMessageEntreBean extends MineBexBaseModel {
        public String normalImgUrl;
        public String tintImgUrl;
        public String target;
    }

    /**
     * Static but not final, so it is one shared value that can be reassigned rather than a
     * compile-time constant.
     */
    public static String TAB_TYPE_MESSAGE = "message";//消息/任务
}
