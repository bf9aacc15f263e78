/*
 * Analytics interceptor that stamps each passing event map with device details: identifiers,
 * hardware, screen, OS, carrier and network type. Every call queries the system services afresh,
 * so the network fields reflect the state at the moment the event passes through.
 */
package com.valsaro.minebex.analyse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minebex.common.analyse.strategy.AnalyseInterceptor;
import com.valsaro.minebex.utils.DeviceInfo;

import java.util.Map;

public class DeviceInfoInterceptor implements AnalyseInterceptor {

    private Context context;

    public DeviceInfoInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public void intercept(Map<String, Object> i) {
        i.put("imei", DeviceInfo.getImei(context));
        putCarrier(i);
        putAccessNetwork(i);
        i.put("brand", DeviceInfo.getManufacturer());
        i.put("cpu", DeviceInfo.getCpuAbi());
        i.put("device_model", DeviceInfo.getDeviceModel());
        i.put("device_id", DeviceInfo.getUdid(context));
        i.put("resolution", DeviceInfo.getScreenSize(context));
        i.put("os_version", DeviceInfo.getOsVersion());
        i.put("os", "android");
    }


    /**
     * Carrier is added only when the telephony service exists and reports a non-empty operator
     * name; otherwise the key is left out.
     */
    private void putCarrier(Map<String, Object> i) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String carrier = tm.getNetworkOperatorName();
            if (!TextUtils.isEmpty(carrier)) {
                i.put("carrier", carrier);
            }
        }
    }

    /**
     * When connected, type and subtype are each added if non-empty, for example "MOBILE" and
     * "LTE". With no active or connected network, access becomes "net_error". Without a
     * connectivity service, neither key is written.
     */
    private void putAccessNetwork(Map<String, Object> i) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String type = networkInfo.getTypeName();
                if (!TextUtils.isEmpty(type)) {
                    i.put("access", type);
                }
                String subtype = networkInfo.getSubtypeName();
                if (!TextUtils.isEmpty(subtype)) {
                    i.put("access_subtype", subtype);
                }
            } else {
                i.put("access", "net_error");
            }
        }
    }

}
