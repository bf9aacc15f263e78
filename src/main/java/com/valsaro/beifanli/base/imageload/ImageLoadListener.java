package com.valsaro.beifanli.base.imageload;

/**
 * 图片加载失败回调
 */
public interface ImageLoadListener {

    /**
     * @return true 表示已处理本次加载失败
     */
    boolean loadFailed();

}
