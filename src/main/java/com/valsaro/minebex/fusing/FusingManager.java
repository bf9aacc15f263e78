/*
 * Guards against crash loops by keeping a crash history and starting FusingService to clear caches
 * when crashes look repeated. init must run first, in the main process. It loads the stored
 * counter, starts a ten-second startup window, and fires at once if the counter reached 2 or if
 * three crash times fall within two hours. handleCrash then updates the counter and the
 * semicolon-separated list of crash times. State lives in per-process static fields and in the
 * FLAG_PREF_NAME preferences, which ClearCacheInterceptor deletes.
 */
package com.valsaro.minebex.fusing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.config.ConfigManager;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动熔断相关的类.
 *
 */
public final class FusingManager {

	/**
	 * Two hours; three recorded crash times inside this span count as a repeat.
	 */
	private static final int SAFE_TIME_MS = 2 * 60 * 60 * 1000;
	private static final String SEPARATOR = ";";

	private static final String CRASH_TIME_KEY = "fusing_crash_time";
	private static final String VALUE_KEY = "fusing_value_key";
	public static final String FLAG_PREF_NAME = "com.valsaro.minebex.fusing.fusing_flag";
	public static final String TAG = "FusingManager";
	/**
	 * Crashes within ten seconds of init count as startup crashes.
	 */
	private static final int DELAY_MS = 10 * 1000;
	private static final String SAFE_MODE_SUFFIX = ":safemode";

	/**
	 * Read in init only; saveFusingValue writes just the preference, so handleCrash keeps seeing
	 * the value loaded at init.
	 */
	private static int fusingValue = 0;
	private static boolean isOverSafeTime = false;
	private static boolean initialized = false;
	private static boolean fused = false;    // 已触发熔断，本次不再重复启动服务

	private static ClearCacheInterceptor DEFAULT_INTERCEPTOR = new ClearCacheInterceptor();
	private static List<IFusingInterceptor> interceptors = new ArrayList<>();

	static {
		interceptors.add(DEFAULT_INTERCEPTOR);
	}

	@Deprecated
	public static void addInterceptor(IFusingInterceptor interceptor) {
		interceptors.add(interceptor);
		Log.i(TAG, "addFusingInterceptor sFusingInterceptors size:" + interceptors.size() + "; proId:" + CommonUtils.getCurrentProcessName(AppGlobals.getApplication()));
	}

	/**
	 * Registers only when the current process is named <package>:safemode; in any other process
	 * the call does nothing.
	 */
	public static void addInterceptorInSafeMode(Context context, IFusingInterceptor interceptor) {
		try {
			if (TextUtils.equals(CommonUtils.getCurrentProcessName(context.getApplicationContext()), AppGlobals.getApplication().getPackageName() + SAFE_MODE_SUFFIX)) {
				interceptors.add(interceptor);
				Log.i(TAG, "addFusingInterceptor sFusingInterceptors size:" + interceptors.size() + "; proId:" + CommonUtils.getCurrentProcessName(AppGlobals.getApplication()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a new thread that runs every interceptor in list order.
	 */
	public static void doFusing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (IFusingInterceptor interceptor : interceptors) {
					Log.i(TAG, "doFusing interceptor:" + interceptor.getClass().getName());
					interceptor.handleFusing();
				}
			}
		}).start();
	}

	/**
	 * 在主进程中初始化自动熔断.
	 */
	public static void init(final Context context) {
		try {
			// Only the process named exactly as the package initialises; elsewhere initialized
			// stays false and handleCrash returns at once.
			if (TextUtils.equals(CommonUtils.getCurrentProcessName(context.getApplicationContext()), AppGlobals.getApplication().getPackageName())) {

				if (LogUtils.enabled) {
					File dir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
					if (dir.exists() && dir.isDirectory()) {
						File[] files = dir.listFiles();
						for (File f : files) {
							LogUtils.debug(TAG, "--- sp name:" + f.getName());
						}
					}
				}
				initialized = true;

				fusingValue = loadFusingValue(context);
				Log.i(TAG, "reset --------- sFusingValue:" + fusingValue);
				// The Handler binds to the calling thread's Looper, so init must run on a thread
				// that has one.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						onSafeTimeElapsed(context);
					}
				}, DELAY_MS);
				// A counter of 2 or more left by earlier crashes fires fusing now and resets it;
				// fused is set first so checkRepeatedCrash skips.
				if (fusingValue >= 2) {
					// 满足条件，执行熔断操作
					Log.i(TAG, "matched -------------------------- +++++++++++++++++++");
					fused = true;
					startFusingService(context);
					saveFusingValue(context, 0);
				}

				checkRepeatedCrash(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录一次Crash，满足条件时启动熔断.
	 */
	public static void handleCrash(Context context) {

		Log.i(TAG, "handleCrash --------- start sFusingValue:" + fusingValue + "; isOverSafeTime:" + isOverSafeTime);
		if (!initialized) {
			return;
		}

		// 启动后安全时间内发生的Crash
		if (!isOverSafeTime) {
			// Example: a first startup crash saves 1; if the next launch also crashes within ten
			// seconds, the loaded 1 becomes 2 and the service starts.
			if (fusingValue >= 1) {
				saveFusingValue(context, fusingValue + 1);

				fused = true;
				Log.i(TAG, "matched -------------------------- +++++++++++++++++++");
				startFusingService(context);
			} else {
				saveFusingValue(context, 1);
			}
		} else {
			// After the window, a repeat counts only while the network is connected and the config
			// has not loaded; otherwise the counter restarts at 1.
			if (fusingValue >= 1) {
				// 超过了安全时间
				if (NetUtils.isNetworkConnected(context) && !ConfigManager.getInstance().isLoaded()) {
					// 网络连接正常且没有正常请求过接口，继续累加可疑熔断标志
					saveFusingValue(context, fusingValue + 1);
					fused = true;
					Log.i(TAG, "matched -------------------------- +++++++++++++++++++");
					startFusingService(context);
				} else {
					saveFusingValue(context, 1);
				}
			} else {
				saveFusingValue(context, 1);
			}
		}

		recordCrashTime(context);
		Log.i(TAG, "handleCrash --------- end");
	}

	private static void startFusingService(Context context) {
		Log.i(TAG, "startFusingService ------------------- ");
		Intent intent = new Intent(context, FusingService.class);
		context.startService(intent);
	}

	private static void recordCrashTime(Context context) {
		if (fused) {
			return;
		}

		long crashTime = System.currentTimeMillis();
		String crashTimeStr = loadCrashTime(context);
		Log.i(TAG, "crashTimeStr:" + crashTimeStr);
		// Example: with "t1;t2" stored and a new crash at t3, if t3 minus t1 is under two hours it
		// saves "t1;t2;t3" and starts the service; otherwise it keeps "t2;t3".
		if (!"".equals(crashTimeStr)) {
			String[] times = crashTimeStr.split(SEPARATOR);
			if (times.length >= 2) {
				try {
					long mreverse = crashTime - Long.parseLong(times[times.length - 2]);
					if (mreverse < SAFE_TIME_MS) {
						saveCrashTime(context, times[times.length - 2] + SEPARATOR + times[times.length - 1] + SEPARATOR + crashTime);
						// 需要熔断
						Log.i(TAG, "matched -------------------------- +++++++++++++++++++");
						startFusingService(context);
					} else {
						saveCrashTime(context, times[times.length - 1] + SEPARATOR + crashTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				crashTimeStr = String.valueOf(crashTime);
				if (times.length == 1) {
					crashTimeStr = times[0] + SEPARATOR + crashTime;
				}
				saveCrashTime(context, crashTimeStr);
			}
		} else {
			saveCrashTime(context, String.valueOf(crashTime));
		}
	}

	private static void checkRepeatedCrash(Context context) {
		if (fused) {
			return;
		}

		String crashTimeStr = loadCrashTime(context);
		Log.i(TAG, "crashTimeStr:" + crashTimeStr);
		if (!"".equals(crashTimeStr)) {
			String[] times = crashTimeStr.split(SEPARATOR);
			// At startup, if the newest and third-newest times are under two hours apart, the
			// service starts and the list is cleared so the next launch does not fire again.
			if (times.length >= 3) {
				try {
					long last = Long.parseLong(times[times.length - 1]);
					long lastlast = Long.parseLong(times[times.length - 3]);
					if (last - lastlast < SAFE_TIME_MS) {
						startFusingService(context);
						// 顺便清除CrashTime
						PrefsUtils.removePref(context, FLAG_PREF_NAME, CRASH_TIME_KEY);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs ten seconds after init; later crashes take the outside-window branch, and the stored
	 * counter returns to 0.
	 */
	private static void onSafeTimeElapsed(Context context) {
		isOverSafeTime = true;
		PrefsUtils.putInt(context, FLAG_PREF_NAME, VALUE_KEY, 0);
		saveFusingValue(context, 0);
	}

	private static void saveFusingValue(Context context, int value) {
		PrefsUtils.putInt(context, FLAG_PREF_NAME, VALUE_KEY, value);
	}

	private static int loadFusingValue(Context context) {
		return PrefsUtils.getInt(context, FLAG_PREF_NAME, VALUE_KEY, Integer.valueOf(0));
	}

	private static void saveCrashTime(Context context, String crashTimeStr) {
		PrefsUtils.putSecureString(context, FLAG_PREF_NAME, CRASH_TIME_KEY, crashTimeStr);
	}

	private static String loadCrashTime(Context context) {
		return PrefsUtils.getSecureString(context, FLAG_PREF_NAME, CRASH_TIME_KEY, "");
	}

}
