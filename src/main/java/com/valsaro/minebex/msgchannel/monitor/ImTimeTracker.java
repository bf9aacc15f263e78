/*
 * Collects per-request timestamps in debuggable builds and logs the intervals between them. begin
 * creates a record keyed by request id, and the mark methods fill in stage times for that id in
 * any order. end stamps the finish and writes three log lines of millisecond intervals. Every
 * method does nothing when the build is not debuggable or the id is empty, and marks for an id
 * with no begun record are dropped. A timestamp argument of zero or less means the current
 * System.nanoTime() is used instead.
 */
package com.valsaro.minebex.msgchannel.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.valsaro.minebex.utils.DeviceInfo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ImTimeTracker {

    /**
     * Divisor that turns nanosecond differences into whole milliseconds; integer division
     * truncates, so 1,999,999 ns logs as 1.
     */
    public static final long NANOS_PER_MILLI = 1000000L;
    /**
     * Keyed by request id and shared by every caller of the single instance; a concurrent map so
     * threads can add and look up records at the same time.
     */
    private final ConcurrentMap<String, TrackRecord> tracks = new ConcurrentHashMap<>();

    /**
     * Private so the only instance is the one held by SingletonHolder.
     */
    private ImTimeTracker() {

    }

    public static ImTimeTracker getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily and
        // only once by JVM class initialisation.
        return SingletonHolder.INSTANCE;
    }

    public void begin(String id, long nanoTime, String method) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        // A fresh record replaces any earlier one under the same id, discarding its marks.
        TrackRecord rt = new TrackRecord();
        // Callers may pass a timestamp taken earlier; 0 or a negative value falls back to the
        // current time.
        if (nanoTime > 0) {
            rt.startTime = nanoTime;
        } else {
            rt.startTime = System.nanoTime();
        }
        rt.method = method;
        tracks.put(id, rt);
    }

    public void end(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.remove(id);
        // Without a matching begin there is nothing to log, so end returns silently.
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.endTime = nanoTime;
        } else {
            rt.endTime = System.nanoTime();
        }
        // The three log methods read the record after endTime is set; any stage that was never
        // marked still holds 0.
        logRoundTrip(id, rt);
        logQueueTiming(id, rt);
        logResponseTiming(id, rt);
    }

    /**
     * XmppTrackListener calls this when an IQ is sent; the gap from startTime is logged as send
     * time.
     */
    public void markSent(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.sendTime = nanoTime;
        } else {
            rt.sendTime = System.nanoTime();
        }
    }

    /**
     * Called when a stanza arrives. The gap from sendTime is logged as cm time, and the gap up to
     * endTime as receive time.
     */
    public void markReceived(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.receiveTime = nanoTime;
        } else {
            rt.receiveTime = System.nanoTime();
        }
    }

    /**
     * Logged against receiveTime as enqueue -> receive, and it is the base for query -> enqueue.
     */
    public void markEnqueued(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.enqueueTime = nanoTime;
        } else {
            rt.enqueueTime = System.nanoTime();
        }
    }

    /**
     * The time the entry leaves the queue, logged against enqueueTime.
     */
    public void markQueried(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.queryTime = nanoTime;
        } else {
            rt.queryTime = System.nanoTime();
        }
    }

    /**
     * Splits the handling after dequeue into query end -> query and, from here up to endTime,
     * transform time.
     */
    public void markQueryEnded(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.queryEndTime = nanoTime;
        } else {
            rt.queryEndTime = System.nanoTime();
        }
    }

    /**
     * Paired with decodeEndTime to give the logged decode time.
     */
    public void markDecodeStart(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.decodeStartTime = nanoTime;
        } else {
            rt.decodeStartTime = System.nanoTime();
        }
    }

    /**
     * Its gap from decodeStartTime is the only decode figure logged.
     */
    public void markDecodeEnd(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.decodeEndTime = nanoTime;
        } else {
            rt.decodeEndTime = System.nanoTime();
        }
    }

    /**
     * Logged against parseEndTime, and it is the base for the create response interval.
     */
    public void markResponseSet(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.setResponseTime = nanoTime;
        } else {
            rt.setResponseTime = System.nanoTime();
        }
    }

    /**
     * Its gap from setResponseTime is logged as create response.
     */
    public void markResponseCreated(String id, long nanoTime) {
        if (!DeviceInfo.isDebuggable() || TextUtils.isEmpty(id))
            return;
        TrackRecord rt = tracks.get(id);
        if (rt == null)
            return;
        if (nanoTime > 0) {
            rt.createResponseTime = nanoTime;
        } else {
            rt.createResponseTime = System.nanoTime();
        }
    }

    /**
     * Mutable per-request timestamps, all in System.nanoTime() units, so differences between them
     * are meaningful only within one process run.
     */
    private class TrackRecord {
        public long startTime;
        public long endTime;

        /**
         * request发送时间
         */
        public long sendTime;
        /**
         * 收到response时间
         */
        public long receiveTime;
        /**
         * 入队列时间
         */
        public long enqueueTime;

        /**
         * 从队列里取出的时间
         */
        public long queryTime;
        /**
         * 取出后处理完毕的时间
         */
        public long queryEndTime;
        /**
         * response解码开始时间
         */
        public long decodeStartTime;
        /**
         * response解码结束时间
         */
        public long decodeEndTime;
        /**
         * response 解析开始时间
         */
        public long parseStartTime;
        /**
         * response 解析完成时间
         */
        public long parseEndTime;
        /**
         * 设置response的时间
         */
        public long setResponseTime;
        /**
         * 创建response的时间
         */
        public long createResponseTime;

        /**
         * responseCodeTime, responseMsgTime and responseContentTime form a chain in the response
         * log: each is measured from the one before, starting at parseEndTime.
         */
        public long responseCodeTime;

        public long responseMsgTime;

        public long responseContentTime;

        /**
         * 请求方法
         */
        public String method;
    }

    private static class SingletonHolder {
        public static final ImTimeTracker INSTANCE = new ImTimeTracker();
    }

    /**
     * Example: startTime 1,000,000,000, sendTime 1,004,000,000, receiveTime 1,030,000,000 and
     * endTime 1,032,000,000 log send time 4, receive time 2, cm time 26 and total time 32
     * milliseconds.
     */
    private void logRoundTrip(String id, TrackRecord track) {
        Log.d("IMTime Format", "id:" + id + "; method:" + track.method);
        Log.d("IMTime Format", "send time:" + (track.sendTime - track.startTime) / NANOS_PER_MILLI + "; receive time:"
                + (track.endTime - track.receiveTime) / NANOS_PER_MILLI + "; cm time:" + (track.receiveTime - track.sendTime)
                / NANOS_PER_MILLI + "; total time:" + (track.endTime - track.startTime) / NANOS_PER_MILLI);
    }

    /**
     * Traces the path after receipt: receive to enqueue, enqueue to dequeue, processing after
     * dequeue, and from the end of processing to endTime.
     */
    private void logQueueTiming(String id, TrackRecord track) {
        Log.d("IMTime Format", "enqueue -> receive:" + (track.enqueueTime - track.receiveTime) / NANOS_PER_MILLI
                + "; query -> enqueue:" + (track.queryTime - track.enqueueTime) / NANOS_PER_MILLI
                + "; query end -> query:" + (track.queryEndTime - track.queryTime) / NANOS_PER_MILLI
                + "; transform time:" + (track.endTime - track.queryEndTime) / NANOS_PER_MILLI
        );
    }

    private void logResponseTiming(String id, TrackRecord track) {
        Log.d("IMTime Format", "decode time:" + (track.decodeEndTime - track.decodeStartTime) / NANOS_PER_MILLI
                + "; parse time:" + (track.parseEndTime - track.parseStartTime) / NANOS_PER_MILLI
                + "; set response time:" + (track.setResponseTime - track.parseEndTime) / NANOS_PER_MILLI
                + "; response code time:" + (track.responseCodeTime - track.parseEndTime) / NANOS_PER_MILLI
                + "; response msg time:" + (track.responseMsgTime - track.responseCodeTime) / NANOS_PER_MILLI
                + "; response content time:" + (track.responseContentTime - track.responseMsgTime) / NANOS_PER_MILLI
                + "; create response:" + (track.createResponseTime - track.setResponseTime) / NANOS_PER_MILLI);
        // The empty line separates one request's block of output from the next.
        Log.d("IMTime Format", "");
    }
}
