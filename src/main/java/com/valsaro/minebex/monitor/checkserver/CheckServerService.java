/*
 * Each start of the service runs one RecoverCheckTask, and its result reaches the main-thread
 * ServiceHandler, which either queues the next check or stops the service. The handler holds the
 * service only through a WeakReference and passes itself to every task, so the chain of delayed
 * checks continues until status 1 without any task referencing the service. onDestroy drops queued
 * messages and clears the reference. A recovery also posts the RecoverEvent that
 * CheckServerFragment turns into a dialog.
 */
package com.valsaro.minebex.monitor.checkserver;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import base.lib.core.config.ConfigManager;
import base.lib.core.event.RecoverEvent;
import base.lib.core.monitor.check.CheckServerHelper;
import base.lib.core.utils.JsonUtils;
import base.lib.core.utils.LogUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.net.StringRequest;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Polls the check URL in the background. Any status but 1 (0, or -1 for a failed check) schedules
 * another check one minute later. Status 1 posts RecoverEvent, marks recovery and stops the service.
 */
public class CheckServerService extends Service {

    private static final int MSG_RECHECK = 1;
    private static final int MSG_STOP = 2;

    /**
     * Created during construction on the main thread, so handleMessage runs on that thread's
     * looper.
     */
    private ServiceHandler handler = new ServiceHandler(this);

    public static final class ServiceHandler extends Handler {

        private WeakReference<CheckServerService> serviceRef;

        private ServiceHandler(CheckServerService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECHECK:
                    // A recheck that comes due after the service was destroyed finds the reference
                    // cleared and starts nothing.
                    if (serviceRef.get() != null) {
                        new RecoverCheckTask(this).execute();
                    }
                    break;
                case MSG_STOP:
                    CheckServerService service = serviceRef.get();
                    if (service != null) {
                        service.stopSelf();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A task still running at this point can still post MSG_RECHECK, but the cleared
            // reference makes handleMessage ignore it.
            handler.removeCallbacksAndMessages(null);
            handler.serviceRef.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new RecoverCheckTask(handler).execute();
        // START_STICKY asks the system to restart the service after it is killed, and that restart
        // runs another check because the intent is not read.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final class RecoverCheckTask extends AsyncTask<Void, Void, Integer> {

        private RecoverCheckTask(ServiceHandler handler) {
            this.handler = handler;
        }

        private ServiceHandler handler;

        @Override
        public Integer doInBackground(Void... params) {
            LogUtils.debug("CheckServerService", "start ------------");
            int status = -1;
            try {
                StringRequest request = new StringRequest(ConfigManager.getInstance().getCheckServerUrl());
                String response = request.execute();

                HashMap<String, String> map = JsonUtils.fromJson(response, new TypeToken<HashMap<String, String>>() {
                }.getType());
                if (TextUtils.isDigitsOnly(map.get("status"))) {
                    status = Integer.parseInt(map.get("status"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        public void onPostExecute(Integer stat) {
            if (stat != 1) {
                //still offline
                if (!handler.hasMessages(MSG_RECHECK)) {
                    handler.sendEmptyMessageDelayed(MSG_RECHECK, 60 * 1000);  // 一分钟后重新检测
                }
            } else if (stat == 1) {
                // online
                LogUtils.debug("CheckServerService", "recover ------------");
                EventBus.getDefault().post(new RecoverEvent());
                CheckServerHelper.setRecovered(true);
                // Stopping goes through the handler so that stopSelf reaches the service only
                // through the weak reference.
                handler.sendEmptyMessage(MSG_STOP);
            }
        }
    }
}
