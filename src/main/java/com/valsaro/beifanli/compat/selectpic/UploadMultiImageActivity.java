/*
 * Runs a pick-then-upload flow: it opens SelectPicActivity at once for up to max_pic_count images
 * (default 9), wraps the returned paths in ImgItem and uploads them strictly one after another.
 * uploadListener and currentIndex form the loop: each success stores the URL on the current item
 * and starts the next upload. The last success sends every URL as a JSONArray to the static
 * callback. setCallback must be called before this activity starts, and cancelling the picker
 * closes it.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseSwipeBackActivity;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.model.ImgItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Picks multiple images with SelectPicActivity, uploads them one by one and
 * hands the resulting URLs to the hybrid callback.
 */
public class UploadMultiImageActivity extends BaseSwipeBackActivity {

    public static final int REQUEST_PICK = 1001;

    public static final int REQUEST_REVIEW = 1002;

    private int maxPicCount = 9;

    private int currentIndex;

    List<ImgItem> imgItems;

    private String baseDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        setContentView(R.layout.activity_upload_multi_image);
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // max_pic_count caps the picker, and basedir, when non-empty, sends every upload into
            // that directory.
            maxPicCount = bundle.getInt("max_pic_count", maxPicCount);
            baseDir = bundle.getString("basedir");
        }
        currentIndex = 0;
        launchPicker();
    }

    public void launchPicker() {
        Intent intent = new Intent();
        intent.setClass(mContext, SelectPicActivity.class);
        // Nothing is held yet, so the picker accepts the full maxPicCount of new images, with
        // forced cropping off.
        intent.putExtra("pick_extra_max_select_count", maxPicCount);
        intent.putExtra("pick_extra_has_select_count", 0);
        intent.putExtra("is_from_discovery", false);
        //多图上传不强制截取
        intent.putExtra("pick_extra_force_crop", false);
        IntentHelper.safeStartActivityForResult(this, intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK) {
                // Paths arrive in selection order, which also becomes the upload order and the
                // order of the result.
                imgItems = toImgItems(data.getStringArrayListExtra("pick_extra_out_array"));
                //Stop if any path is missing
                if (!allPathsValid(imgItems)) {
                    if (sharedCallback != null)
                        sharedCallback.actionDidFinish(HybridActionError.getFailedError(), new JSONArray());
                    finish();
                    return;
                }
                // The index is reset so the listener writes the first URL into item 0. The loading
                // dialog stays up until the last upload finishes or the activity ends.
                currentIndex = 0;
                uploadAt(0);
                showLoadingDialog("上传中");
            }
        }else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    private List<ImgItem> toImgItems(List<String> pics) {
        // Only filePath is set on each item; the listener fills mUrl later.
        List<ImgItem> imgItemList = new ArrayList<>();
        for (String pic : pics) {
            ImgItem item = new ImgItem();
            item.filePath = pic;
            imgItemList.add(item);
        }
        return imgItemList;
    }

    /**
     * check whether every imgItem is valid.
     */
    public boolean allPathsValid(List<ImgItem> imgItems) {
        // A null or empty list is invalid, as is any null item or empty path; one bad entry
        // rejects the whole batch.
        if (imgItems == null ||imgItems.isEmpty())
            return false;
        for (ImgItem item : imgItems) {
            if (item == null || TextUtils.isEmpty(item.filePath))
                return false;
        }
        return true;
    }

    private void uploadAt(int index) {
        // Without a base dir the hybrid upload is used; otherwise the same file goes to baseDir.
        if (TextUtils.isEmpty(baseDir)) {
            ImageUploadHelper.uploadHybrid(imgItems.get(index).filePath, uploadListener);
        }else {
            ImageUploadHelper.uploadToDir(imgItems.get(index).filePath, uploadListener, baseDir);
        }
    }

    ImageUploadHelper.UploadListener uploadListener = new ImageUploadHelper.UploadListener() {

        public void onStart() {

        }

        @Override
        public void  onSuccess(String path, String url) {
            // The URL is stored by index, not matched by path, which works because only one upload
            // runs at a time. With 3 items, the successes at 0 and 1 start uploads 1 and 2, and
            // the success at 2 reports all three URLs.
            imgItems.get(currentIndex).mUrl = url;
            //If Continue is required
            if (currentIndex < imgItems.size() - 1) {
                currentIndex++;
                uploadAt(currentIndex);
            }else {
                if (sharedCallback != null) {
                    sharedCallback.actionDidFinish(null, toUrlArray(imgItems));
                    dismissLoadingDialog();
                    LogUtils.debug("UploadMultiImageActivity", "url is:" + toUrlArray(imgItems).toString());
                }
                finish();
            }
        }

        @Override
        public void onError(String msg) {
            // Any failure ends the chain and reports the failed error with the URLs gathered so
            // far; later items keep an unset mUrl.
            if (sharedCallback != null)
                sharedCallback.actionDidFinish(HybridActionError.getFailedError(), toUrlArray(imgItems));
            finish();
        }

        public void onCancel() {

        }
    };

    public JSONArray toUrlArray(List<ImgItem> imgItems) {
        // Array order follows imgItems, so URL i belongs to the i-th picked image.
        JSONArray jsonArray = new JSONArray();
        for (ImgItem item : imgItems) {
            jsonArray.put(item.mUrl);
        }
        return jsonArray;
    }

    @Override
    protected void onDestroy() {
        // Clearing the static callback here means a new instance needs setCallback again before
        // its result can be delivered.
        if (uploadListener != null)
            uploadListener = null;
        if (sharedCallback != null)
            sharedCallback = null;
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Static, so it can be set before the activity exists and is read by whichever instance
     * finishes the uploads.
     */
    private static HybridActionCallback sharedCallback;

    /**
     * 设置上传完成后的Hybrid回调。
     * @param callback The HybridActionCallback used for the business.
     */
    public static void setCallback(HybridActionCallback callback) {
        sharedCallback = callback;
    }

}
