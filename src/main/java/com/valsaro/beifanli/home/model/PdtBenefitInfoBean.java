/*
 * Pairs a hasShow flag with an int versionCode; both default to false and 0.
 */
package com.valsaro.beifanli.home.model;

/**
 * 商详分享利益点
 */

import com.valsaro.minebex.model2.MineBexBaseModel;

public class PdtBenefitInfoBean extends MineBexBaseModel {
    public boolean hasShow;

    //版本号
    public int versionCode;

}
