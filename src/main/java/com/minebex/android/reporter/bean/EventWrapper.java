/*
 * Turns a stored EventRecord into an in-memory event: the kv JSON text is parsed into a map, and
 * the type, time and sequence are copied unchanged. The only constructor always goes through
 * setKv, so kv is never null, and empty or unparseable JSON yields an empty map.
 */
package com.minebex.android.reporter.bean;

import android.text.TextUtils;

import com.minebex.android.reporter.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class EventWrapper {
    private long ts;                   //事件时间
    private long seq;                  //序号
    private Map<String, Object> kv;  //用户自定义属性,例如：{"属性1":"值1","属性2":"值2"}

    private String eventType;        //事件类型

    public EventWrapper(EventRecord eventRecord) {
        setEventType(eventRecord.getEventType());
        // Any exception from parsing or from the map cast is swallowed, so one bad kvJson string
        // leaves the event with no attributes instead of failing.
        if (!TextUtils.isEmpty(eventRecord.getKvJson())) {
            try {
                setKv((Map<String, Object>) JsonUtils.deserialize(eventRecord.getKvJson()));
            } catch (Exception e) {
                setKv(null);
            }
        } else {
            setKv(null);
        }
        setTm(eventRecord.getTm());
        setSeq(eventRecord.getSeq());
    }

    /**
     * 返回事件发生的时间
     */
    public long getTm() {
        return ts;
    }

    /**
     * 设置事件发生的时间
     */
    public void setTm(long ts) {
        this.ts = ts;
    }

    /**
     * 获取事件类型
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * 设置事件类型
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * 设置用户自定义属性
     */
    public void setKv(Map<String, Object> kv) {
        // A fresh HashMap is built on each call, so later edits to the caller's map do not reach
        // this event, and null becomes an empty map.
        this.kv = new HashMap<>();
        if (kv != null) {
            this.kv.putAll(kv);
        }
    }

    /**
     * 获取事件的序列号
     *
     * @return the sequence of the event
     */
    public long getSeq() {
        return seq;
    }

    /**
     * 设置事件的序列号
     *
     * @param seq the sequence of the event
     */
    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * 返回所有用户自定义属性
     *
     * @return 所有用户自定义属性
     */
    public Map<String, Object> getKv() {
        return kv;
    }
}
