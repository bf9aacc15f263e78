/*
 * Holds the route scheme, the route paths and the constants for the home module, and joins a path
 * to the scheme to build a full route uri.
 */
package com.valsaro.beifanli.home;

public class HomeRoute {

    /**
     * scheme
     */
    public static final String scheme = "minebex://";

    /**
     * 电商容器
     */
    public static final String martPath = "bfl/mart/home";

    /**
     * 视频任务
     */
    public static final String videoPlayerPath = "bfl/task/video_player";

    /**
     * 2级分类
     */
    public static final String secondCategoryPath = "bfl/home/second_category";

    /**
     * 商品详情
     */
    public static final String productDetailPath = "bfl/product/detail";

    public static final String tabName = "Home";


    public static final int requestCode = 44;

    /**
     * 拼接 scheme 与 path 生成 uri
     */
    public static String buildUri(String path) {
        return scheme + path;
    }
}
