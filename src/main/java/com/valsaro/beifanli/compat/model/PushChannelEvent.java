package com.valsaro.beifanli.compat.model;

/**
 * EventBus event: the push channel became available (home then starts the Huawei channel).
 */
public class PushChannelEvent {
}
