/*
 * Started service; each start calls FusingManager.doFusing to run the cleanup interceptors off the
 * main thread.
 */
package com.valsaro.minebex.fusing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valsaro.minebex.utils.LogUtils;

public class FusingService extends Service{

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.info(FusingManager.TAG, " FusingService onStartCommand ---------------    ");
		FusingManager.doFusing();
		// Not sticky, so the system does not restart it after it is killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
