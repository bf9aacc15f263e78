/*
 * Frame layout that hands itself to a snapshot render task once it has been laid out. setTask must
 * supply the task, the snapshot settings and a handler before layout. Each onLayout pass then
 * checks that a task and settings are present and that the task is neither finished nor already
 * started. It then starts the task with this view as its argument, either at once on a new cached
 * thread pool or after postDelay milliseconds through the handler.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.valsaro.minebex.hybrid.HybridActionGenerateWeexSnapshot;
import com.valsaro.minebex.util.SnapshotModel;
import com.taobao.weex.ui.view.WXFrameLayout;

import java.util.concurrent.Executors;

public class PostLayout extends WXFrameLayout {

    private HybridActionGenerateWeexSnapshot.RenderBitmapTask mTask;

    private boolean mStarted;

    private Handler mHandler;

    private SnapshotModel mWxSnapshotModel;

    public PostLayout(Context context) {
        super(context);
    }

    public void setTask(HybridActionGenerateWeexSnapshot.RenderBitmapTask task, SnapshotModel snapshot, Handler handler) {
        mTask = task;
        mStarted = false;
        mWxSnapshotModel = snapshot;
        mHandler = handler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("zyy", "generate new snapshot");

        // The check repeats on every layout pass; a missing task or settings, a task already
        // started or scheduled, or a task whose finished flag is set, is skipped.
        if (mTask != null && !mStarted && !mTask.finished && mWxSnapshotModel != null) {
            Log.e("zyy", "generate new snapshot");
            View view = PostLayout.this;
            if(mWxSnapshotModel.postDelay == 0){
                Log.e("zyy", "no delay");

                mStarted = true;
                mTask.executeOnExecutor(Executors.newCachedThreadPool(), view);
            }else{
                // With a nonzero delay but no handler, nothing is scheduled at all.
                if (mHandler == null){
                    return;
                }
                mStarted = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("zyy", " delay");

                        mTask.executeOnExecutor(Executors.newCachedThreadPool(), PostLayout.this);
                    }
                }, mWxSnapshotModel.postDelay);
            }
        }
    }

}
