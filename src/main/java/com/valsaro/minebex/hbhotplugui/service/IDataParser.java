/*
 * Generic one-method contract that converts input of type T into a result of type R.
 */
package com.valsaro.minebex.hbhotplugui.service;

/**
 * @param <T> the type of input data
 * @param <R> the type of output data
 */
public interface IDataParser<T, R> {

    R parse(T data);
}
