/*
 * Adds success, message and the ad info in data to MineBexBaseModel's own fields.
 */
package com.valsaro.minebex.videoads.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * rebate.fish.video.get 的返回：是否成功和视频广告信息
 */
public class AdsModel extends MineBexBaseModel {
    public boolean success;
    public String message;
    public AdsInfo data;
}
