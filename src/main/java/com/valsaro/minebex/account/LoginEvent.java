/*
 * Empty marker object that AccountManager.login hands to EventBus.getDefault().post on every login.
 */
package com.valsaro.minebex.account;

/**
 * 登录成功广播
 */
public class LoginEvent {
    public LoginEvent(){}
}
