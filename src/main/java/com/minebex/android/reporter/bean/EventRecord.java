/*
 * Mutable holder for one stored event row: row id, event type, kv attributes as raw JSON text, a
 * reserved extra string, time and sequence. EventWrapper reads only the type, kvJson, time and
 * sequence from it.
 */
package com.minebex.android.reporter.bean;

public class EventRecord {
    private long rowId;   //行id
    private long ts;   //事件发生的时间
    private long seq;   //事件的序列号
    private String eventType; //事件类型
    private String kvJson;    //键值对,json数据
    private String extra;    //预留

    /**
     * Leaves the numbers at 0 and the strings null until the setters fill them.
     */
    public EventRecord() {
    }

    /**
     * Parameter order differs from field order: time and sequence come last, after extra, so
     * positional callers must pass them in that order.
     */
    public EventRecord(long rowId, String eventType, String kvJson, String extra, long ts, long seq) {
        this.rowId = rowId;
        this.eventType = eventType;
        this.kvJson = kvJson;
        this.ts = ts;
        this.seq = seq;
        this.extra = extra;
    }

    /**
     * 返回rowId
     *
     * @return rowId
     */
    public long getRowId() {
        return rowId;
    }

    /**
     * 设置rowId
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * 返回事件发生的时间
     */
    public long getTm() {
        // The Tm accessors read and write the ts field.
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
     * 获取json数据
     */
    public String getKvJson() {
        return kvJson;
    }

    /**
     * 设置json数据
     */
    public void setKvJson(String kvJson) {
        this.kvJson = kvJson;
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
     * 获取预留字段
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 设置预留字段
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }
}
