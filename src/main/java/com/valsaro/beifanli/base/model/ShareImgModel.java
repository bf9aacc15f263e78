/*
 * One share image entry: its url, an int id and a boolean isCheck flag.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class ShareImgModel extends MineBexBaseModel {
    public String url;
    public int id;
    public boolean isCheck;
}
