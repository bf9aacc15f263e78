/*
 * Debug service that polls a template URL. Each start command schedules a PullTemplateTask on a
 * daemon timer, which launches a DataFetchTask with autosave on, so fetched templates go into the
 * template repository. The static running flag is set on start and cleared on destroy.
 */
package com.minebex.android.hbautumn.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

public class AutumnPullTemplateService extends Service {
    private static final int REFRESH_INTERVAL_MS = 3000;

    public static boolean running = false;

    private Timer timer;

    @Override
    public void onCreate() {
        this.timer = new Timer(true);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        running = false;
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent schedules nothing and leaves running unchanged.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String url = intent.getStringExtra("url");
        String templateKey = intent.getStringExtra("templateKey");

        // The first pull runs at once (delay 0), then repeats every REFRESH_INTERVAL_MS.
        this.timer.schedule(new PullTemplateTask(url, templateKey), 0, REFRESH_INTERVAL_MS);
        running = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class PullTemplateTask extends TimerTask {
        private String url;
        private String templateKey;

        public PullTemplateTask(String url, String templateKey) {
            this.url = url;
            this.templateKey = templateKey;
        }

        @Override
        public void run() {
            // No listener is passed, so results are only used through the autosave path.
            DataFetchTask task = new DataFetchTask(url, null, true, templateKey);
            task.execute();
        }
    }
}
