/*
 * Opens the screenshot editor screen and passes it the screenshot file path under
 * SNAP_SHOT_PATH_KEY.
 */
package com.minebex.android.feedback.snapshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minebex.android.feedback.activity.SnapImageEditActivity;

/**
 * 处理截屏编辑的显示
 */

public class SnapImageLauncher {
    private Context context;
    public static final String SNAP_SHOT_PATH_KEY = "snap_shot_path_key";

    public SnapImageLauncher(Context context) {
        this.context = context;
    }

    public void startEditor(String snapShotPath) {
        // The context must be an Activity, because any other Context makes this cast throw. A
        // finishing activity gets no new screen.
        final Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, SnapImageEditActivity.class);
        intent.putExtra(SNAP_SHOT_PATH_KEY, snapShotPath);
        context.startActivity(intent);
    }
}
