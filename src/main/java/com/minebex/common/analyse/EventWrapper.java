/*
 * Turns a stored Event into an in-memory form whose kv payload is a parsed map rather than JSON
 * text. The constructor copies the type, timestamp and sequence and parses the kv string, so getKv
 * never returns null after construction.
 */
package com.minebex.common.analyse;

import android.text.TextUtils;

import com.minebex.common.analyse.bean.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrap Event.
 *
 */

public class EventWrapper {

    private long seq;
    private long timestamp;
    private String eventType;
    private Map<String, Object> kv;

    public EventWrapper(Event event) {
        setEventType(event.getEventType());
        // Null or empty kv text and text that fails to parse all end in an empty map, never a null
        // one.
        if (!TextUtils.isEmpty(event.getKv())) {
            try {
                setKv(JsonMapUtils.parseMap(event.getKv()));
            } catch (Exception e) {
                setKv(null);
            }
        } else {
            setKv(null);
        }
        setTm(event.getTm());
        setSeq(event.getSeq());
    }

    public long getTm() {
        return timestamp;
    }

    public void setTm(long tm) {
        this.timestamp = tm;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setKv(Map<String, Object> kv) {
        // A new HashMap is built on every call and filled by putAll. Later changes to the caller's
        // map therefore don't reach this wrapper, though the values stay shared.
        this.kv = new HashMap<String, Object>();
        if (kv != null) {
            this.kv.putAll(kv);
        }
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public Map<String, Object> getKv() {
        return kv;
    }
}
