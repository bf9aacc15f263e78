/*
 * One real-time log event as the event table holds it: row id, event type, the tracked field's
 * value (ad_track) and time in milliseconds as text.
 */
package com.valsaro.minebex.rtlog.bean;

public class Event {
    private long id;
    private String eventType;
    private String adTrack;
    private String ts;

    public Event() {
    }

    public Event(long id, String eventType, String adTrack, String ts) {
        this.id = id;
        this.eventType = eventType;
        this.adTrack = adTrack;
        this.ts = ts;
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

    public String getAdTrack() {
        return adTrack;
    }

    public void setAdTrack(String adTrack) {
        this.adTrack = adTrack;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
