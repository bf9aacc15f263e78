/*
 * Holds a title and a desc string for a recommendation heading.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 推荐标题
 */
public class HomeRecoTitleBean extends MineBexBaseModel {

    public String title;
    public String desc;
}
