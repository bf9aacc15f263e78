/*
 * Outcome callbacks for a permission request: granted, denied, or never-ask.
 */
package com.valsaro.beifanli.base;

/**
 * 请求权限成功或失败的回调类
 */
public interface PermissionListener {

    /**
     * 当权限授权时执行
     */
    void execute();

    void showDenied();

    void showNeverAsk();

}
