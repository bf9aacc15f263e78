/*
 * Holds one call's nanoTime stamps, its response and connection details, and its error and status,
 * as filled in by StatisticsEventListener. Durations are not stored but derived on output:
 * toString and toJson each take end minus start and integer-divide by NANOS_PER_MILLI. reset()
 * clears the record so the pooled owner can reuse it for the next call. netStatus is left as is by
 * reset() and is overwritten by the next callEnd or callFailed.
 */
package com.valsaro.minebex.netlibrary.statistics;

import com.valsaro.minebex.netlibrary.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取一次网络请求的所有信息
 */
public class NetRequestInfo {
    private static final long NANOS_PER_MILLI = 1000000L;
    /**
     * These are System.nanoTime() values, meaningful only as differences between each other, never
     * as clock times.
     */
    public long callStartTime;
    public long callEndTime;
    public long dnsStartTime;
    public long dnsEndTime;
    public long connectStartTime;
    public long connectEndTime;
    public long requestHeadersStartTime;
    public long requestHeadersEndTime;
    public long responseHeadersStartTime;
    public long responseBodyEndTime;
    public int httpCode;
    public String url;
    public long totalBytes;

    public long unusedTime1;  // 占位符
    public long unusedTime2;
    public long unusedTime3;
    public long unusedTime4;
    public long unusedTime5;
    public long unusedTime6;

    public String host;
    public String ip;
    public String httpVersion;
    public int directConnection;   //是否直连(非代理访问)
    public int reused;
    public int errorCode;
    public String errorMessage;
    // 网络状态信息
    public int netStatus;

    @Override
    public String toString(){
        // Human-readable log form with the same derived durations as toJson but fewer fields; the
        // reused and proxy fields are not included.
        String retStr = "url:" + url;
        retStr += "; host:" + host;
        retStr += "; ip:" + ip;
        retStr += "; dns time:" + (dnsEndTime - dnsStartTime)/NANOS_PER_MILLI;
        retStr += "; conn time:" + (connectEndTime - connectStartTime)/NANOS_PER_MILLI;
        retStr += "; req time:" + (requestHeadersEndTime - requestHeadersStartTime)/NANOS_PER_MILLI;
        retStr += "; resp time:" + (responseBodyEndTime - responseHeadersStartTime)/NANOS_PER_MILLI;
        retStr += "; time:" + (callEndTime - callStartTime)/NANOS_PER_MILLI;
        retStr += "; httpver:" + httpVersion;
        retStr += "; http code:" + httpCode;
        retStr += "; err code:" + errorCode;
        retStr += "; err msg:" + errorMessage;
        retStr += "; netStatus:" + netStatus;

        return retStr;
    }

    public void reset(){
        // Strings are reset to "" rather than null, so callEnd's TextUtils.isEmpty check sees no
        // URL and falls back to the request's URL.
        url = "";
        totalBytes = 0;
        httpCode = 0;
        errorCode = 0;
        errorMessage = "";
        host = "";
        ip = "";
        httpVersion = "";

        unusedTime1 = 0;
        unusedTime2 = 0;
        unusedTime3 = 0;
        unusedTime5 = 0;
        unusedTime4 = 0;
        unusedTime6 = 0;

        directConnection = 0;
        reused = 0;
        callStartTime = 0;
        callEndTime = 0;
        dnsStartTime = 0;
        dnsEndTime = 0;
        connectStartTime = 0;
        connectEndTime = 0;
        requestHeadersStartTime = 0;
        requestHeadersEndTime = 0;
        responseHeadersStartTime = 0;
        responseBodyEndTime = 0;
    }

    public String toJson(){
        JSONObject retJson = new JSONObject();
        try {
            // dns_time is forced to 0 when dnsEnd never fired, for example on a reused connection,
            // instead of subtracting a start stamp from zero. The other durations come out as 0
            // only when both of their stamps are still zero from reset.
            retJson.put("dns_time", dnsEndTime > 0 ? (dnsEndTime - dnsStartTime)/NANOS_PER_MILLI : 0)
                    .put("conn_time", (connectEndTime - connectStartTime)/NANOS_PER_MILLI)
                    .put("req_time", (requestHeadersEndTime - requestHeadersStartTime)/NANOS_PER_MILLI)
                    .put("resp_time", (responseBodyEndTime - responseHeadersStartTime)/NANOS_PER_MILLI)
                    .put("url", url)
                    .put("time", (callEndTime - callStartTime)/NANOS_PER_MILLI)
                    .put("http_code", httpCode)
                    .put("err_code", errorCode)
                    .put("err_msg", errorMessage)
                    .put("http_ver", httpVersion)
                    .put("reused", reused)
                    .put("proxy", directConnection)  // proxy字段存是否直连, 1表示直连
                    .put("host", host)
                    .put("ip", ip)
                    .put("net_status", netStatus)
                    .put("app_status", NetClient.getAppState());

        } catch (JSONException e) {
            // A JSONException stops the chain, so the keys put before the failure are still
            // returned in the JSON string.
            e.printStackTrace();
        }


        return retJson.toString();
    }

}
