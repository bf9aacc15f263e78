/*
 * Loads an image from the task's input URL, draws the watermarks onto it, saves the result as a
 * JPEG in the app's external cache directory, and completes the task with that file's absolute
 * path. Any failure along the way, in the load, the drawing or the save, ends the task with fail
 * instead.
 */
package com.valsaro.beifanli.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.imageloader.ImageRequest;
import com.valsaro.minebex.utils.BitmapUtils;
import com.valsaro.beifanli.base.utils.BdBitmapUtils;
import com.valsaro.beifanli.base.utils.WaterMark;

import java.io.File;
import java.util.List;

/**
 * 水印生成的任务，包括了网络加载异步操作
 * 加载成功后会在外部cache目录新建一个jpg文件，保存水印后的图片，并返回文件路径
 */
public class WaterMarkTask extends AsyncTaskQueue.Task<String, String> {
    private Context context;
    private List<WaterMark> waterMarks;

    public WaterMarkTask(Context context, String url, List<WaterMark> waterMarks) {
        super(url);
        this.context = context;
        this.waterMarks = waterMarks;
    }

    @Override
    public void execute(String input) {
        ImageRequest request = ImageLoader.with(context);
        // Bitmap mode is requested only when the loader's global flag asks for it, yet
        // onLoadSuccessed casts the result to Bitmap either way.
        if (ImageRequest.needsBitmapMode) {
            request.asBitmap();
        }

        request
                .load(input)
                .setListener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {

                    }

                    @Override
                    public void onLoadFailed(View view, String imageUri, String failReason) {
                        fail();
                    }

                    @Override
                    public void onLoadSuccessed(View view, String imageUri, Object loadedImage) {
                        Bitmap picBitmap = BdBitmapUtils.drawWaterMarks((Bitmap) loadedImage, waterMarks);
                        if (picBitmap != null) {
                            // The millisecond timestamp keeps file names distinct between runs.
                            File destFile = new File(context.getExternalCacheDir(), "water_mark_pic_" + System.currentTimeMillis() + ".jpg");
                            if (BitmapUtils.saveBitmapAsJpeg(picBitmap, destFile)) {
                                // Returning here keeps fail from also running after a successful
                                // save.
                                notifyResult(destFile.getAbsolutePath());
                                return;
                            }
                        }
                        fail();
                    }
                }).start();
    }
}
