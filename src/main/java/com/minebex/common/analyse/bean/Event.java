/*
 * One analytics event as the event table holds it: row id, type, kv payload as JSON text,
 * report location, time in milliseconds and sequence number. The long constructor takes the
 * table's columns in their order.
 */
package com.minebex.common.analyse.bean;

public class Event {

    private long id;
    private String eventType;
    private String kv;
    private String location;
    private long tm;
    private long seq;

    public Event() {
    }

    public Event(long id, String eventType, String kv, String location, long tm, long seq) {
        this.id = id;
        this.eventType = eventType;
        this.kv = kv;
        this.location = location;
        this.tm = tm;
        this.seq = seq;
    }

    public long getId() {
        return id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getKv() {
        return kv;
    }

    public void setKv(String kv) {
        this.kv = kv;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
