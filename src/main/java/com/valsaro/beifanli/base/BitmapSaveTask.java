/*
 * execute returns at once; ImageLoader loads in the background, and the task ends later in the
 * listener through either notifyResult or fail.
 */
package com.valsaro.beifanli.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.utils.BitmapUtils;
import com.valsaro.beifanli.base.view.AsyncTaskQueue;

import java.io.File;

/**
 * Loads the image at the task's URL and saves it to the given file, completing with the file's
 * path; a failed load or save fails the task.
 */
public class BitmapSaveTask extends AsyncTaskQueue.Task<String, String> {
    /**
     * Used only to build the ImageLoader request.
     */
    private final Context context;
    private final String filePath;

    public BitmapSaveTask(Context context, String url, String filePath) {
        super(url);
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void execute(String url) {
        ImageLoader.with(context).asBitmap().load(url).setListener(new ImageLoaderListener() {
            @Override
            public void onLoadStarted(View view) {
            }

            @Override
            public void onLoadFailed(View view, String imageUri, String failReason) {
                fail();
            }

            @Override
            public void onLoadSuccessed(View view, String imageUri, Object loadedImage) {
                // Anything other than a Bitmap, or a failed save, fails the task; the file is
                // always written as JPEG, whatever format the source image had.
                if (loadedImage instanceof Bitmap && BitmapUtils.saveBitmapAsJpeg((Bitmap) loadedImage, new File(filePath))) {
                    notifyResult(filePath);
                } else {
                    fail();
                }
            }
        }).start();
    }
}
