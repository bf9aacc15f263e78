/*
 * Describes the clipboard-parsing response: a message, code and success envelope around DataBean,
 * which holds the matched product, the texts and button for display, the keywords and itemId, and
 * a list of target and icon pairs.
 */
package com.valsaro.beifanli.base.dialogcenter;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;

import java.util.List;

/**
 * 剪贴板解析接口返回的数据
 */
public class ClipboardSearchResultBean extends MineBexBaseModel {

    public String message;
    public int code;
    public boolean success;
    public DataBean data;

    public static class DataBean extends MineBexBaseModel {

        // 从淘口令中搜索出来的商品
        public ProductBean product;

        // 下方按钮url
        public String leftButtonUrl;

        // 下方按钮上的文字
        public String leftButtonDesc;

        // 标题
        public String purchaseText;

        // 描述
        public String detailText;

        public List<PlatformSearchIcon> platformSearchList;

        // 当前位置是否在新手任务中
        public boolean inNewerTask;

        public String keyWords;

        public String itemId;

        public String searchTarget;
    }

    /**
     * One entry of platformSearchList, pairing a target string with an icon string.
     */
    public static class PlatformSearchIcon extends MineBexBaseModel {
        public String target;
        public String icon;
    }
}
