/*
 * Pairs a title with a HomeModelBean.HotTitleImg image block.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 热销标题
 */
public class HomeHotportTitleBean extends MineBexBaseModel {

    public String title;
    public HomeModelBean.HotTitleImg hotTitleImg;
}
