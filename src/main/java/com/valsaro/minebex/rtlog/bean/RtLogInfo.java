/*
 * One event the item's tracking config asks to log in real time: its name, the content field
 * whose value is logged, and an optional third-party monitor URL to call.
 */
package com.valsaro.minebex.rtlog.bean;

public class RtLogInfo {
    public String event_name;
    public String event_field;
    public String miaozhen;
}
