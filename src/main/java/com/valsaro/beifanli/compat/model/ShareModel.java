/*
 * Share data. Title, description, link and image are fixed at construction, while forceLinkShare
 * and dataUrl stay mutable. The no-argument constructor sets every field to null or false.
 */
package com.valsaro.beifanli.compat.model;

/**
 * 分享数据
 */
public class ShareModel {

    public final String title;
    public final String desc;
    public final String url;
    public final String imageUrl;
    public boolean forceLinkShare;

    public String dataUrl;

    public ShareModel(String title, String desc, String url, String imageUrl, boolean forceLinkShare, String dataUrl) {
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.imageUrl = imageUrl;
        this.forceLinkShare = forceLinkShare;
        this.dataUrl = dataUrl;
    }

    public ShareModel() {
        title = null;
        desc = null;
        url = null;
        imageUrl = null;
        forceLinkShare = false;
        dataUrl = null;
    }
}
