package com.valsaro.minebex.hbhotplugui.viewholder;

/**
 * @describe view和数据的绑定
 */
public interface Holder<T> {

    /**
     * @return 表示绑定成功还是失败
     */
    boolean bindData(T data);
}
