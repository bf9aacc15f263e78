/*
 * Holds an image URL together with its integer width and height.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class ImgBean extends MineBexBaseModel {
    public String url;
    public int width;
    public int height;
}
