/*
 * The tracking config an item carries (item_track_data, base64 JSON): whether real-time logging
 * is on for it and which events to log.
 */
package com.valsaro.minebex.rtlog.bean;

public class ItemTrackData {
    public RtLogConf rtlog_conf;

    public static class RtLogConf {
        public boolean is_rtlog;
        public RtLogInfo[] rtlog_info;
    }
}
