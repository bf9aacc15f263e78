/*
 * An event as the upload sends it: type, tracked value and time, without the row id.
 */
package com.valsaro.minebex.rtlog.bean;

public class EventWrapper {
    public final String event_type;
    public final String ad_track;
    public final String ts;

    public EventWrapper(Event event) {
        this.event_type = event.getEventType();
        this.ad_track = event.getAdTrack();
        this.ts = event.getTs();
    }
}
