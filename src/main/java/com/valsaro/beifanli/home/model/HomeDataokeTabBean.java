/*
 * Describes the category-tab response: status fields and a DataBean with theme defaults, the top
 * bar, a list of CategoryDataokeBean and a message entry. TopBarInfoBean groups the parts of the
 * search bar. Its left, search and right icons all carry the six SearchIconInfoBean fields,
 * because SearchIcon extends that class and adds nothing.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

/**
 * 大淘客分类bean
 * <p>
 * 分类接口返回所有业务字段
 */
public class HomeDataokeTabBean extends MineBexBaseModel {

    public boolean success;
    public String message;
    public int code;
    public DataBean data;

    public static class DataBean extends MineBexBaseModel {
        /**
         * 分类icon地址
         */
        public String category_icon;

        /**
         * 默认主题色
         */
        public String default_theme_color;

        /**
         * 顶部bar
         */
        public TopBarInfoBean top_bar_info;

        /**
         * Entries are CategoryDataokeBean, which implements equals, hashCode and Parcelable.
         */
        public List<CategoryDataokeBean> categorys;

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
        public String search_place_holder;

        /**
         * 平台图标
         */
        public String platform_source;

        /**
         * left_icon and right_icon are typed SearchIconInfoBean, while search_icon uses the
         * SearchIcon subclass, which has the same fields.
         */
        public SearchIconInfoBean left_icon;
        public SearchIcon search_icon;
        public SearchIconInfoBean right_icon;
        public String search_target;
        public BottomTipBean bottom_tip;
    }

    public static class SearchIcon extends SearchIconInfoBean {
    }

    public static class SearchIconInfoBean extends MineBexBaseModel {
        public String url;
        public int height;
        public int width;
        public String title;
        public String target;
        public String type;
    }

    public static class BottomTipBean extends MineBexBaseModel {
        public String title;
        public String target;
        public String action_title;
    }

    public static class HomeMessageEntreBean extends MineBexBaseModel {
        public String normalImgUrl;
        public String tintImgUrl;
        public String target;
    }

    /**
     * A single static string shared by all readers; it is not final, so it is not a compile-time
     * constant.
     */
    public static String TAB_TYPE_MESSAGE = "message";//消息/任务
}
