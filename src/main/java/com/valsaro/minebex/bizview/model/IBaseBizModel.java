package com.valsaro.minebex.bizview.model;

/**
 * 组件标示接口
 */

public interface IBaseBizModel {
}
