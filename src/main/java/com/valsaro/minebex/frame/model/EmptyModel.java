package com.valsaro.minebex.frame.model;

/**
 * 空数据
 */
public interface EmptyModel {
    /**
     * 是否是空数据
     */
    boolean isEmpty();
}
