/*
 * Configures analytics reporting by overriding adapter hooks: a fixed report address, no channel,
 * and extra interceptors appended to whatever the parent supplies. One interceptor adds shared
 * device and user parameters to every insert map, and the event filter accepts only events whose
 * type is empty or begins with bs.
 */
package com.valsaro.beifanli.compat.analyse;

import android.text.TextUtils;

import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.interceptor.EventInterceptor;
import com.minebex.common.analyse.strategy.AnalyseInterceptor;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.AnalyseFactoryAdapter;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompatAnalyseFactory extends AnalyseFactoryAdapter {

    @Override
    protected String createReportUrl(String loc) {
        // The loc argument is ignored, so every location reports to the same endpoint.
        return "https://collect.example/webhook/metric";
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public List<AnalyseInterceptor> getInterceptors() {
        // The parent list may be null, and a new list is made then so the add below cannot throw.
        List<AnalyseInterceptor> interceptors = super.getInterceptors();
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        interceptors.add(new CommonParamsInterceptor());
        return interceptors;
    }

    @Override
    public List<EventInterceptor> getEventInterceptors() {
        List<EventInterceptor> eventInterceptors = super.getEventInterceptors();
        if (eventInterceptors == null) {
            eventInterceptors = new ArrayList<>();
        }
        eventInterceptors.add(new BsEventFilter());
        return eventInterceptors;
    }

    static class BsEventFilter implements EventInterceptor {

        @Override
        public boolean accept(Event event) {
            // A null or empty type passes; isEmpty is checked first so startsWith never runs on
            // null.
            return TextUtils.isEmpty(event.getEventType()) || event.getEventType().startsWith("bs");
        }
    }

    static class CommonParamsInterceptor implements AnalyseInterceptor {

        @Override
        public void intercept(Map<String, Object> insertParams) {
            insertParams.put("appnm", "beifanli");
            insertParams.put("device_id", DeviceInfo.getUdid(AppGlobals.getApplication()));
            insertParams.put("channel", DeviceInfo.getChannel(AppGlobals.getApplication()));
            insertParams.put("version_name", DeviceInfo.getVersionName2(AppGlobals.getApplication()));
            // An empty string is sent as uid when no user id is stored.
            insertParams.put("uid", PreferenceUtils.getStringOrMigrate(AppGlobals.getApplication(), "CURRENT_USER_ID", ""));
        }
    }

}
