/*
 * Exposes a response model's item list so the paging views can add it to what they show.
 */
package com.valsaro.minebex.frame.model;

import java.util.List;

/**
 * 具有list字段model的接口,用于滚动翻页
 * @param <T> list字段的泛型
 */
public interface ListModel<T> {
    List<T> getList();
}
