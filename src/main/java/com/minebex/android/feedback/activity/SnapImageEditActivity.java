/*
 * Lets the user draw on a screenshot and passes the marked-up image on to the feedback screen.
 * onCreate reads the screenshot path from the launching intent. loadImage then decodes it in the
 * background, scaled to fit the space left on screen, and sizes the image view to match the
 * bitmap. The next button captures the view as a bitmap, and saveImage writes it to a file and
 * starts FeedbackActivity with that file's path. When FeedbackActivity returns RESULT_OK, the
 * saved file is deleted and this screen closes; editedImagePath keeps the path across recreation
 * so the delete still finds it.
 */
package com.minebex.android.feedback.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.minebex.android.feedback.R;
import com.minebex.android.feedback.util.FeedbackUtil;
import com.minebex.android.feedback.widget.PaintAbleImageView;
import com.minebex.android.feedback.widget.LoadingDialog;

import java.io.File;

public class SnapImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key for editedImagePath, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EDIT_IMAGE_PATH_KEY = "edit_image_path";
    /**
     * Matched in onActivityResult to recognise the result coming back from FeedbackActivity.
     */
    private static final int REQUEST_CODE = 0x3E9;

    private PaintAbleImageView imageView;
    private LoadingDialog loadingDialog;
    /**
     * Path of the original screenshot from the intent extra; this screen only reads it, it never
     * changes or deletes it.
     */
    private String snapShotPath;
    /**
     * Absolute path of the last saved edited image, set only after a successful save;
     * onActivityResult deletes this file.
     */
    private String editedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snap_shot_layout_activity);
        imageView = findViewById(R.id.image_view);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        snapShotPath = getIntent().getStringExtra("snap_shot_path_key");
        loadImage();
        // The dialog is created even when loadImage has already called finish, so the isShowing
        // check in onDestroy always has a dialog to test.
        loadingDialog = new LoadingDialog(this, "正在生成图片");
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(EDIT_IMAGE_PATH_KEY);
            // Only a non-empty saved path replaces the field, so it stays null when nothing was
            // saved before recreation.
            if (!TextUtils.isEmpty(path)) {
                editedImagePath = path;
            }
        }
    }

    private void loadImage() {
        // Without read permission the screen shows a toast and closes at once, before any
        // background work starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请授予存储权限", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Bitmap> loadImageTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Height left for the image: screen height minus status bar minus 44dp and 6dp;
                // e.g. a 2000px screen, 60px status bar and density 3 gives 2000 - 60 - 132 - 18 =
                // 1790px.
                int maxHeight = FeedbackUtil.getScreenHeight(SnapImageEditActivity.this) - FeedbackUtil.getStatusBarHeight(SnapImageEditActivity.this) - FeedbackUtil.dpToPx(SnapImageEditActivity.this, 44) - FeedbackUtil.dpToPx(SnapImageEditActivity.this, 6);
                return FeedbackUtil.decodeScaledBitmap(snapShotPath, maxHeight);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap means decoding failed; the screen cannot be edited, so it closes.
                if (bitmap == null) {
                    Toast.makeText(SnapImageEditActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                //调整ImageView宽高
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // The view takes the bitmap's exact pixel width and height, so the view is no
                // larger than the scaled image.
                params.width = bitmap.getWidth();
                params.height = bitmap.getHeight();
                imageView.setLayoutParams(params);
                imageView.requestLayout();
                //设置图片
                imageView.setImageBitmap(bitmap);
                FeedbackUtil.showToast(SnapImageEditActivity.this, "可以在图片上涂鸦标记问题");
            }
        };
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other tasks
        // on AsyncTask's default serial executor.
        loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            saveImage();
        }
    }

    /**
     * The view is captured on the calling main thread before the task starts; only the file write
     * runs in the background, with the loading dialog shown meanwhile.
     */
    private void saveImage() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Bitmap, Void, File> saveImageTask = new AsyncTask<Bitmap, Void, File>() {

            @Override
            protected void onPreExecute() {
                // The guard keeps a second quick tap from showing the same dialog twice while an
                // earlier save is still running.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            protected File doInBackground(Bitmap... bitmaps) {
                return FeedbackUtil.saveBitmap(bitmaps[0]);
            }

            @Override
            protected void onPostExecute(File file) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // On failure the screen stays open with its drawing intact, so the user can tap
                // next again.
                if (file == null || !file.exists()) {
                    FeedbackUtil.showToast(SnapImageEditActivity.this, "保存图片失败");
                    return;
                }
                //存储成功,启动反馈页面
                Intent intent = new Intent(SnapImageEditActivity.this, FeedbackActivity.class);
                // The path is stored before launching, so onSaveInstanceState and onActivityResult
                // both see the file that must be deleted later.
                editedImagePath = file.getAbsolutePath();
                intent.putExtra("image_path_key", editedImagePath);
                startActivityForResult(intent, REQUEST_CODE);
            }
        };
        // Capturing reads the view, so it happens here on the main thread rather than inside
        // doInBackground.
        Bitmap snapBitmap = FeedbackUtil.captureView(imageView);
        saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, snapBitmap);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // May store null when nothing has been saved yet; onCreate ignores an empty value.
        outState.putString(EDIT_IMAGE_PATH_KEY, editedImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes leave the saved file in place and keep this screen open for another
        // edit.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            //使用完成删除保存的图片文件
            if (!TextUtils.isEmpty(editedImagePath)) {
                try {
                    File file = new File(editedImagePath);
                    if (file.exists()) {
                        // The result of delete is ignored; the screen closes whether or not the
                        // file was removed.
                        file.delete();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids leaking the dialog's window if the activity is destroyed while a
        // save is still running.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
