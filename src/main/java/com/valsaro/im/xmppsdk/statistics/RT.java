/*
 * The round trip of one request sent over the connection: its id, API method, and when it left
 * and its answer came (System.nanoTime).
 */
package com.valsaro.im.xmppsdk.statistics;

public class RT {

    private String rtId;
    private String method;
    private long startTime;
    private long endTime;

    public void setRtId(String rtId) {
        this.rtId = rtId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        long ms = endTime > 0 ? (endTime - startTime) / 1000000 : -1;
        return "{\"id\":\"" + rtId + "\",\"method\":\"" + method + "\",\"rt\":" + ms + "}";
    }
}
