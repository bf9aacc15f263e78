/*
 * Measures app launch time from stage timestamps that callers record, then sends one launch_time
 * event through Analyser and a JSON summary through DelegatingXLogReporter. Callers call
 * recordStage at each point, may add time to subtract with addRemoveTime and extra fields with
 * putLaunchData, and call report once the home screen has drawn. The report is sent only if stages
 * one to six are all present, cancel was not called, and the first frame came less than
 * MAX_LAUNCH_GAP_MS after app creation. Stage times and the report map live in one lazily created
 * instance.
 */
package com.valsaro.minebex.analyse.monitor;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.minebex.common.analyse.Analyser;
import com.google.gson.Gson;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 监控app启动耗时
 */
public class LaunchTimeMonitor {

	/**
	 * 阶段节点
	 */
	public static final int STAGE_PROCESS_START = 1;
	public static final int STAGE_APP_CREATE = 2;
	public static final int STAGE_HOME_CREATE_BEGIN = 3;
	public static final int STAGE_HOME_CREATE_END = 4;
	public static final int STAGE_HOME_SHOW = 5;
	public static final int STAGE_FIRST_FRAME = 6;
	public static final int STAGE_SPLASH_START = 7;
	public static final int STAGE_REMOVE = 8;

	/**
	 * Compared in report with first-frame time minus app-create time: a gap of 999 ms passes, and
	 * 1000 ms discards the launch.
	 */
	public static final long MAX_LAUNCH_GAP_MS = 1000;

	private static final String LAUNCH_TIME_KEY = "launch_time";

	/**
	 * Created on the first getInstance call and kept for the process.
	 */
	private static LaunchTimeMonitor instance;
	// 统计是否已作废
	private boolean cancelled = false;
	// 记录时间的map
	private ArrayMap<Integer, Long> stageTimes = new ArrayMap<>();
	// 上报的数据集合
	private Map launchData = new HashMap<>();

	private LaunchTimeMonitor() {
	}

	public static LaunchTimeMonitor getInstance() {
		if (instance == null) {
			instance = new LaunchTimeMonitor();
		}
		return instance;
	}

	/**
	 * 记录阶段时间
	 * 
	 * @param stage
	 *            阶段
	 */
	public void recordStage(int stage) {
		// Recording the same stage again overwrites the earlier wall-clock time.
		stageTimes.put(stage, System.currentTimeMillis());
	}

	/**
	 * statistic invalid
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * report launch time
	 * <p>
	 * 在界面加载完毕后调用这个方法才有效
	 */
	public void report() {
		// 所有时间节点收集齐了才上报, 第一帧与 app 创建间隔超过阈值时无效
		if (!cancelled && hasAllStages() && ((stageTimes.get(STAGE_FIRST_FRAME) - stageTimes.get(STAGE_APP_CREATE)) < MAX_LAUNCH_GAP_MS)) {
			// Process start 1000, app create 1300, home show 2500 and 200 ms removed give 2500 -
			// 1000 - 200 = 1300.
			launchData.put("total", stageTimes.get(STAGE_HOME_SHOW) - stageTimes.get(STAGE_PROCESS_START) - getRemoveTime());
			launchData.put("app_create", stageTimes.get(STAGE_APP_CREATE) - stageTimes.get(STAGE_PROCESS_START));
			launchData.put("home_create", stageTimes.get(STAGE_HOME_CREATE_END) - stageTimes.get(STAGE_HOME_CREATE_BEGIN));
			launchData.put("home_show", stageTimes.get(STAGE_HOME_SHOW) - stageTimes.get(STAGE_HOME_CREATE_END));
			launchData.put("remove_time", getRemoveTime());
			// The splash stage is optional; without it, splash_execute is left out.
			if (stageTimes.containsKey(STAGE_SPLASH_START)) {
				launchData.put("splash_execute", stageTimes.get(STAGE_HOME_CREATE_BEGIN) - stageTimes.get(STAGE_SPLASH_START));
			}
			// Clearing the stages makes later report calls do nothing until all stages are
			// recorded again; launchData is not cleared, so its keys stay.
			stageTimes.clear();
			Analyser.peekInstance().onEventWithParams(LAUNCH_TIME_KEY, launchData);
			Map<String, Object> report = new HashMap<>();
			report.put("total", launchData.get("total"));
			report.put("app_create", launchData.get("app_create"));
			report.put("home_create", launchData.get("home_create"));
			report.put("home_show", launchData.get("home_show"));
			report.put("remove_time", launchData.get("remove_time"));
			// The log summary carries only the five core durations, without splash_execute or keys
			// added by putLaunchData.
			DelegatingXLogReporter.getInstance().report(LAUNCH_TIME_KEY, new Gson().toJson(report));
		}
	}

	/**
	 * 累加需要从总时间中扣除的时间
	 * 
	 * @param time
	 *            移除的时间
	 */
	public void addRemoveTime(long time) {
		if (time <= 0) {
			return;
		}
		// The STAGE_REMOVE slot holds a summed duration, not a timestamp; 120 then 80 store 200.
		long preTime = (stageTimes.get(STAGE_REMOVE) != null) ? stageTimes.get(STAGE_REMOVE) : 0;
		time += preTime;
		stageTimes.put(STAGE_REMOVE, time);
	}

	private long getRemoveTime() {
		return stageTimes.get(STAGE_REMOVE) == null ? 0 : stageTimes.get(STAGE_REMOVE);
	}

	/**
	 * 往上报数据中添加其他数据
	 * 
	 * @param key
	 *            数据key
	 * @param data
	 *            数据
	 */
	public void putLaunchData(String key, long data) {
		// The first value for a key wins, but report's own puts overwrite keys such as total.
		if (!TextUtils.isEmpty(key) && !launchData.containsKey(key)) {
			launchData.put(key, data);
		}
	}

	/**
	 * 遍历上报的数据
	 */
	public void iterateData() {
		for (Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) launchData.entrySet())) {
		}
	}

	/**
	 * 判断是否收集齐所有阶段数据
	 * 
	 * @return 是否
	 */
	private boolean hasAllStages() {
		// Only stages 1 to 6 are required; splash and remove are optional.
		for (int i = STAGE_PROCESS_START; i <= STAGE_FIRST_FRAME; i++) {
			if (!stageTimes.containsKey(i)) {
				return false;
			}
		}
		return true;
	}

}
