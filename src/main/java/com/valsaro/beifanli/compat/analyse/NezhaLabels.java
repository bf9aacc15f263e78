/*
 * Registers numeric id strings paired with Chinese display labels into the inherited registry
 * once, when the class is first loaded; a later put with the same id replaces these.
 */
package com.valsaro.beifanli.compat.analyse;

import com.valsaro.minebex.analyse.nezha.NezhaNameRegistry;

public class NezhaLabels extends NezhaNameRegistry {

    public static boolean labelsLoaded;

    static {

        registry.put("281","消息中心");
        registry.put("282","搜索");
        registry.put("283","时间轴tab");
        registry.put("293","分享");
        registry.put("294","关闭");
        registry.put("295","分享微信好友");
        registry.put("292","上架");
        registry.put("387","下架");
        registry.put("390","保存图片");
    }
}
