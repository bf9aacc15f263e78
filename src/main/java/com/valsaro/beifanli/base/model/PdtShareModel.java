/*
 * Response wrapper for product sharing. The success flag and message sit beside a PdtShareData
 * payload, which holds the share dialog texts, image URLs, an invite code, a download URL, and the
 * data and template URL for weex rendering.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class PdtShareModel extends MineBexBaseModel {

    public boolean success;
    public String message;
    public PdtShareData data;

    public static class PdtShareData extends MineBexBaseModel {

        public String title; // 分享框标题
        public String subtitle; // 分享框子标题
        public String shareTimelineText; // 分享到朋友圈标题
        public String shareWeixinText; // 微信分享给好友标题
        public String commentContent; // 微信分享给好友内容
        public String benefitIcon; // 倍点图标
        public String benefitDesc; // 佣金描述
        public String inviteCode; // 推广码
        public String topTipsText; // 分享状态提示文案
        public String itemDetailContent; // 商品详情文案
        public String profitContent; // 分享立得收益
        public String shareProfitDesc; // 长按复制分享链接，赚取佣金
        public ArrayList<String> itemImages; // 图片
        public String appDownloadUrl; // app下载地址
        public String shareScenario; // 统计参数
        /**
         * Values are typed only as Object, so readers must check each value's type before casting
         * it.
         */
        public Map<String, Object> weexData; // weex 渲染需要的数据
        public WeexSource weexSource; // weex渲染地址
        public String qrCodeTarget; // 二维码跳转地址
    }

    public static class WeexSource extends MineBexBaseModel {
        public String url; // 模板url地址
    }
}
