/*
 * Response envelope with a success flag, code and message around the tab bar configuration.
 */
package com.valsaro.beifanli.compat.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 首页 TabBar 配置响应
 */
public class HomeTabConfigResponse extends MineBexBaseModel {
    public boolean success;
    public int code;
    public HomeTabConfigData data;
    public String message;
}
