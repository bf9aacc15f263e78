/*
 * Reports a main-thread stall: start schedules anrReporter on a background thread after timeoutMs,
 * and stop cancels it. If stop comes too late, anrReporter captures the main thread's stack with
 * the current page info and app state, and sends it through DelegatingXLogReporter and logcat.
 * MainLooperMonitor calls start and stop around each main-looper message.
 */
package com.valsaro.minebex.analyse.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.minebex.android.hbrouter.util.JsonUtil;
import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * anr监控
 */
public final class AnrMonitor {

	private static final long DEFAULT_TIMEOUT_MS = 2000;
	/**
	 * Public and mutable; each start call reads the value in force at that moment.
	 */
	public static long timeoutMs = DEFAULT_TIMEOUT_MS;

	private static final String TAG = "CrashInfo";

	private static AnrMonitor instance;
	private Handler handler;

	private AnrMonitor()
	{
		// Runs on its own thread so the reporter can still run while the main thread is blocked.
		HandlerThread thread = new HandlerThread("CartonLog");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	static {
		instance = new AnrMonitor();
	}

	public static AnrMonitor getInstance()
	{
		return instance;
	}
	
	public void start()
	{
		// Each call queues another delayed run, and stop removes all pending runs of this one
		// static runnable.
		handler.postDelayed(anrReporter, timeoutMs);
	}
	
	public void stop()
	{
		handler.removeCallbacks(anrReporter);
	}
	
	public static Runnable anrReporter = new Runnable()
	{
	 
		@Override
		public void run()
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("app crash Cause by ").append("Anr").append("|");
			sb.append("Application not responding").append("|");
			
			// The stack is sampled when the timeout fires, so it shows where the main thread is at
			// that moment.
			StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				sb.append(stackTraceElement.toString()).append("|");
			}

			try {
				Map<String, Object> map = new HashMap<>();
				map.put("logVersion", "1.0");
				//put pageInfo
				PageInfo pageInfo = PageSessionTracker.getInstance().getCurrentPage();
				if (pageInfo != null) {
					map.put("pageInfo", JsonUtil.toJson(pageInfo.toMap()));
				}else {
					map.put("pageInfo", JsonUtil.toJson(new HashMap<String, Object>()));
				}
				//put app状态信息
				map.put("appState", Analyser.getAppStateValue());
				sb.append(JsonUtil.toJson(map));
			} catch (Exception e) {
				e.printStackTrace();
			}
			DelegatingXLogReporter.getInstance().report(TAG, sb.toString());
			//同时打印到 logcat
			Log.e(TAG, sb.toString());
		}
	};
}
