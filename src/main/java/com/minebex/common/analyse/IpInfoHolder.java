/*
 * Process-wide holder for the latest IP info; fetchIpInfo stores each successful result here, and
 * getIpInfo returns null until then.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.bean.IpInfo;

public class IpInfoHolder {

    private IpInfo ipInfo;

    private static IpInfoHolder instance;

    private IpInfoHolder() {
    }

    public static synchronized IpInfoHolder getInstance() {
        if (instance == null) {
            instance = new IpInfoHolder();
        }
        return instance;
    }

    public void setIpInfo(IpInfo info) {
        this.ipInfo = info;
    }

    public IpInfo getIpInfo() {
        return this.ipInfo;
    }

}
