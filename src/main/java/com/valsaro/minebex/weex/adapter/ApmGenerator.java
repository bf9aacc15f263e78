/*
 * Supplies the Weex SDK with an APM monitor; every call returns a new WXInstanceApmAdapter,
 * whatever apmType is requested.
 */
package com.valsaro.minebex.weex.adapter;

import com.taobao.weex.performance.IApmGenerator;
import com.taobao.weex.performance.IWXApmMonitorAdapter;

public class ApmGenerator implements IApmGenerator {
    @Override
    public IWXApmMonitorAdapter generateApmInstance(String apmType) {
        return new WXInstanceApmAdapter();
    }
}
