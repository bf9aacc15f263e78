/*
 * What one XMPP connection went through (System.nanoTime of each step, why and how it closed) and
 * the round trips of its requests, written out as one report line.
 */
package com.valsaro.im.xmppsdk.statistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppTrack {

    public String xmppId;
    public long connStartTime;
    public long connectedTime;
    public long authEndTime;
    public long connClosedTime;
    /** 0 closed normally, 1 failed */
    public int closeReason;
    public String closeException;

    private final Map<String, RT> rtMap = new ConcurrentHashMap<>();

    public void putRt(String id, RT rt) {
        rtMap.put(id, rt);
    }

    public RT getRt(String id) {
        return rtMap.get(id);
    }

    public void clearRtMap() {
        rtMap.clear();
    }

    public String formatReportStr() {
        return "xmppId=" + xmppId
                + "; connect=" + (connectedTime > 0 ? (connectedTime - connStartTime) / 1000000 : -1) + "ms"
                + "; auth=" + (authEndTime > 0 ? (authEndTime - connStartTime) / 1000000 : -1) + "ms"
                + "; closeReason=" + closeReason + "; closeException=" + closeException
                + "; rts=" + rtMap.values();
    }
}
