package com.valsaro.minebex.analyse.superclass;

/**
 * 类 名：Item2PageGetter.java
 * 功 能：将item数据转化为能描述当前组件的数据
 *
 */
public interface Item2PageGetter {

    /**
     * 将item转换为描述的数据，比如Ad类型的item，转换成Ad类型
     *
     * @param item 转换原始数据
     * @return 转换的数据
     */
    Object convert(Object item);
}
