/*
 * Hosts a media picker that swaps an album list and an image grid fragment inside one container,
 * and the title acts as a toggle between them. The fragments report taps through
 * onEventMainThread: ImagePathEvent adds or removes a path in selectedPaths, and ActionEvent asks
 * for a camera capture. The activity enforces the count limit, which is the maximum minus the
 * images already held. On confirm it can center-crop images whose shape falls outside 3:4 to 16:9,
 * then returns the paths in pick_extra_out_array together with an is_video flag. Storage
 * permission must be granted before the album list opens, and camera permission before a capture;
 * the camera output path survives activity recreation through the saved state.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.FragmentSwitcher;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.BitmapUtils;
import com.valsaro.minebex.utils.FileStorageUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ExifUtils;
import com.valsaro.beifanli.base.utils.RouterIntents;
import com.valsaro.beifanli.compat.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity for image selection.
 */
@PageTag(value = "图片选择", source = true)
public class SelectPicActivity extends BaseBeigouActivity implements View.OnClickListener {

    /**
     * Top title button.
     */
    private TextView mTitle;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_pic;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    /**
     * Whether to open the last used bucket directly.
     */
    private boolean lastBucket;

    /**
     * 传入的moment类型
     */
    public int momentType;

    /**
     * 是否是新的moment
     */
    public boolean isNewMoment;

    /**
     * Whether images outside the allowed aspect ratio are cropped.
     */
    public boolean forceCrop;

    /**
     * Whether need to check in cache.
     */
    public boolean checkCache;

    /**
     * Switches between the album list and the image grid fragments.
     */
    private FragmentSwitcher fragmentHelper;

    /**
     * 是否是多图选择模式
     */
    public boolean multiSelect = true;

    /**
     * Confirm button.
     */
    private TextView okButton;

    /**
     * 将数据传参的extra写成常量
     * 用于确定所从的页面是哪一个
     */
    public static final String EXTRA_IS_DISCOVERY = "is_discovery";

    /**
     * Read once in onCreate and forwarded into every fragment bundle; when true, onCreate also
     * forces single selection.
     */
    public static final String EXTRA_IS_SELECT_VIDEO = "is_select_video";

    //单张图片最大体积
    public static final String EXTRA_LIMIT_SIZE = "limit_size";

    //图片大于最大体积M提示语
    public static final String EXTRA_LIMIT_TOAST = "limit_toast";

    //视频最大长度限制
    public static final String EXTRA_LIMIT_VIDEO_TIME_SIZE = "limit_video_time_size";

    //视频超过最大长度提示语
    public static final String EXTRA_LIMIT_VIDEO_TIME_TOAST = "limit_video_time_toast";

    //视频最小长度限制
    public static final String EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE = "limit_video_time_min_size";

    //视频小于最小长度提示语
    public static final String EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST = "limit_video_time_min_toast";



    /**
     * 定义Bucket字符串常量
     */
    public static final String EXTRA_BUCKET_ID = "bucket_id";
    /**
     * The same keys serve as preference keys for the remembered bucket and as bundle keys for the
     * grid fragment.
     */
    public static final String EXTRA_BUCKET_NAME = "bucket_name";

    /**
     * Selected image paths.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();


    /**
     * Matched in onActivityResult, where the crop result is read as a path map in multi-select
     * mode and as a single path otherwise.
     */
    private static final int REQUEST_CROP = 1003;

    /**
     * Already selected count.
     */
    private int hasSelectCount = 0;

    /**
     * Maximum select count.
     */
    private int maxSelectCount = 0;

    /**
     * Request code for camera capture.
     */
    private static final int REQUEST_CAMERA = 1001;

    /**
     * Whether opened from discovery.
     */
    private boolean fromDiscovery = false;

    /**
     * Whether the type of selection is video.
     */
    private boolean selectVideo = false;

    /**
     * Record output file
     */
    private File cameraFile;

    /**
     * Max aspect ratio for cropping.
     */
    private float imageRatio = 16f / 9f;

    /**
     * Min aspect ratio for cropping.
     */
    private float minRatio = 3f / 4f;

    /**
     * Name of the previous page.
     */
    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        mActionBar.setTitle(null);
        lastBucket = getIntent().getBooleanExtra("pick_extra_last_bucket", false);
        momentType = getIntent().getIntExtra("moment_type", 0);
        isNewMoment = getIntent().getBooleanExtra("is_new_moment", true);
        forceCrop = getIntent().getBooleanExtra("pick_extra_force_crop", false);
        checkCache = getIntent().getBooleanExtra("pick_extra_check_cache", false);
        // The default is the field's initial true, so a caller must pass false to get single
        // selection.
        multiSelect = getIntent().getBooleanExtra("is_support_multi_select", multiSelect);
        fromDiscovery = getIntent().getBooleanExtra("is_from_discovery", false);
        selectVideo = getIntent().getBooleanExtra(EXTRA_IS_SELECT_VIDEO, false);

        // The counts are read only in multi-select mode; otherwise both stay 0.
        if (isMultiSelect()) {
            hasSelectCount = getIntent().getIntExtra("pick_extra_has_select_count", 0);
            maxSelectCount = getIntent().getIntExtra("pick_extra_max_select_count", 0);
        }

        fragmentHelper = new FragmentSwitcher(this);
        mTitle = findViewById(R.id.tv_title);
        mTitle.setOnClickListener(this);
        okButton = findViewById(R.id.tv_select_ok);
        okButton.setOnClickListener(this);
        if (fromDiscovery) {
            okButton.setBackgroundResource(R.drawable.publish_confirm_selector);
        }

        // Video mode turns off multi-select and restyles the button as a wrap-content 下一步 label.
        // updateOkButton leaves this label alone because it writes only in multi-select mode.
        if (selectVideo) {
            multiSelect = false;
            okButton.setText("下一步");
            okButton.setBackground(null);
            okButton.setTextColor(getResources().getColor(R.color.color_E31436));
            ViewGroup.LayoutParams lp = okButton.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            okButton.setLayoutParams(lp);
        }

        // The pending camera path must survive recreation because the capture result can arrive in
        // a new instance. onActivityResult ignores a camera result while cameraFile is null.
        if (savedInstanceState != null) {
            mTitle.setText(savedInstanceState.getString("title"));
            String outputPath = savedInstanceState.getString("outputFile");
            if (!TextUtils.isEmpty(outputPath)) {
                cameraFile = new File(outputPath);
            }
            ArrayList<String> restoredPaths = savedInstanceState.getStringArrayList("mCurrentSelect");
            if (restoredPaths != null) {
                selectedPaths = restoredPaths;
            }
        }

        // Runs after the mode flags are final, so a caller holding 3 of 9 sees 确定(3/9) straight
        // away.
        updateOkButton();

        // A fragment restored by the framework is kept as it is, instead of stacking a second one
        // on top.
        if (getSupportFragmentManager().findFragmentById(R.id.ll_main) != null) {
            EventBus.getDefault().register(this);
            return;
        }

        //如果保存的bucket非空 & 使用上次的bucket 则直接打开ImageGridFragment
        if (lastBucket) {
            String default_bucket_id = PreferenceUtils.getString(this, EXTRA_BUCKET_ID);
            // With no remembered bucket, the album list opens instead, with jumpAlbum true.
            if (TextUtils.isEmpty(default_bucket_id)) {
                checkStoragePermission(true);
            }else {
                // The grid bundle carries the remembered bucket plus the size and video-length
                // limits from the intent. Missing numbers become 0 and missing messages become
                // null.
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_BUCKET_ID, default_bucket_id);
                bundle.putString(EXTRA_BUCKET_NAME, PreferenceUtils.getString(this, EXTRA_BUCKET_NAME));
                bundle.putBoolean(EXTRA_IS_DISCOVERY, fromDiscovery);
                bundle.putBoolean(EXTRA_IS_SELECT_VIDEO, selectVideo);
                bundle.putInt(EXTRA_LIMIT_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_SIZE, 0));
                bundle.putString(EXTRA_LIMIT_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_TOAST));
                bundle.putInt(EXTRA_LIMIT_VIDEO_TIME_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_VIDEO_TIME_SIZE, 0));
                bundle.putString(EXTRA_LIMIT_VIDEO_TIME_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_VIDEO_TIME_TOAST));
                bundle.putInt(EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE, 0));
                bundle.putString(EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST));
                showImageGrid(bundle);
            }
        }else {
            checkStoragePermission(true);
        }

        EventBus.getDefault().register(this);
    }

    /**
     * 打开ImageGrid功能的封装
     */
    public void showImageGrid(Bundle bundle){
        // The grid uses the arrow1 icon and the album list uses arrow2, so the icon shows which
        // fragment is on top.
        mTitle.setText(bundle.getString(EXTRA_BUCKET_NAME));
        // 右边箭头
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pinpai_arrow1, 0);
        fragmentHelper.replaceFragmentWithBackStack(false, ImageGridFragment.class.getName(), bundle);
    }

    /**
     * 取消EventBus注册
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Save the data in memory.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title, the camera path and the selection (under mCurrentSelect) are read back in
        // onCreate.
        outState.putString("title", mTitle.getText().toString());
        outState.putStringArrayList("mCurrentSelect", selectedPaths);
        if (cameraFile != null) {
            outState.putString("outputFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // fromPage keeps its empty default when the tracker has no recent page.
        if(PageSessionTracker.getInstance().getLastRecentPage() != null) {
            fromPage = PageSessionTracker.getInstance().getLastRecentPage().pageName;
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_title) {
            //return正在加载或者显示的fragment
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.ll_main);
            // While no fragment is present, for example while storage permission is still pending,
            // a tap on the title does nothing.
            if (topFragment != null) {
                String default_bucket_id = PreferenceUtils.getString(getApplicationContext(), EXTRA_BUCKET_ID);

                if (topFragment instanceof ImageGridFragment) {
                    // Grid on top: return to the album list with jumpAlbum false, unlike the
                    // startup path, which passes true.
                    checkStoragePermission(false);
                }else if(!TextUtils.isEmpty(default_bucket_id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_BUCKET_ID, default_bucket_id);
                    bundle.putString(EXTRA_BUCKET_NAME, PreferenceUtils.getString(getApplicationContext(), EXTRA_BUCKET_NAME));
                    bundle.putBoolean(EXTRA_IS_DISCOVERY, fromDiscovery);
                    bundle.putBoolean(EXTRA_IS_SELECT_VIDEO, selectVideo);
                    bundle.putInt(EXTRA_LIMIT_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_SIZE, 0));
                    bundle.putString(EXTRA_LIMIT_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_TOAST));
                    bundle.putInt(EXTRA_LIMIT_VIDEO_TIME_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_VIDEO_TIME_SIZE, 0));
                    bundle.putString(EXTRA_LIMIT_VIDEO_TIME_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_VIDEO_TIME_TOAST));
                    bundle.putInt(EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE, 0));
                    bundle.putString(EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST));
                    showImageGrid(bundle);
                }
            }
        } else if (i == R.id.tv_select_ok) {
            // The OK button and a successful camera capture both end in the same confirm path.
            onCountDownFinish();

        }
    }

    public void onCountDownFinish() {
        //如果选择的picture已经到达了满的时候，则直接结束
        if (isMultiSelect() && hasSelectCount == maxSelectCount) {
            finish();
            return;
        }
        if (selectedPaths.isEmpty()) {
            showToast("您还没有选择图片");
            return;
        }
        //如果强制裁剪
        if (forceCrop) {
            // Only paths whose width/height falls outside minRatio to imageRatio are collected.
            // cropPaths rewrites their entries in selectedPaths in place, so the intent built
            // below already carries the cropped files.
            ArrayList<String> beCropPath = new ArrayList<>();
            for (String path : selectedPaths) {
                int ratio = checkAspectRatio(path);
                if (ratio != 0) {
                    beCropPath.add(path);
                }
            }
            if (!beCropPath.isEmpty()) {
                cropPaths(beCropPath);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("pick_extra_out_array", selectedPaths);

        // is_video mirrors selectVideo so the caller can tell a video pick from an image pick.
        if (selectVideo) {
            intent.putExtra("is_video", true);
        }else {
            intent.putExtra("is_video", false);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * checkAspectRatio and return 0 if in range, 1 for wider, -1 for narrower.
     *
     * @param path file path.
     * @return ratio
     */
    private int checkAspectRatio(String path) {
        //宽高比
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels. For example, 3000x1000
        // gives 3.0, above 16/9, and returns 1; 1000x2000 gives 0.5, below 3/4, and returns -1;
        // 1920x1080 equals 16/9 exactly and returns 0 because the tests are strict.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float ratio = options.outWidth / (float) options.outHeight;
        if (ratio > imageRatio) {
            return 1;
        } else if (ratio < minRatio) {
            return -1;
        }
        return 0;
    }

    /**
     *
     * @param origin beCropped
     */
    private void cropPaths(ArrayList<String> origin) {
        // Each path is cropped to the bound it broke: wider images to 16/9, narrower ones to 3/4.
        // The result is saved as a new timestamp-named JPEG and swapped into selectedPaths. Paths
        // that yield no bitmap are removed from origin through the iterator and keep their
        // original entry in selectedPaths.
        if (origin != null && !origin.isEmpty()) {
            for (Iterator<String> i = origin.iterator(); i.hasNext(); ) {
                String path = i.next();
                Bundle exif = new Bundle();
                // EXIF is read from the source file first, because a decoded Bitmap holds no EXIF;
                // it is written onto the new file after saving.
                boolean hasExif = ExifUtils.readExif(path, exif);
                Bitmap bitmap = null;
                int ratio = checkAspectRatio(path);
                if (ratio == 1) {
                    bitmap = cropBitmap(path, imageRatio);
                } else if (ratio == -1) {
                    bitmap = cropBitmap(path, minRatio);
                }
                if (bitmap == null) {
                    i.remove();
                } else {
                    File file = FileStorageUtils.createFile(this, System.currentTimeMillis() + ".jpg");
                    BitmapUtils.saveBitmapAsJpeg(bitmap, file);
                    if (hasExif) {
                        ExifUtils.writeExif(file.getAbsolutePath(), exif);
                    }
                    // replaceAll swaps every occurrence, so the cropped file keeps the original
                    // path's position in the selection.
                    Collections.replaceAll(selectedPaths, path, file.getAbsolutePath());
                }
            }
        }
    }

    /**
     *  crop the centered part of a bitmap to the aspect ratio, null if it already matches.
     *
     * @param aspectRatio aspect ratio
     * @return croppedBitmap
     */
    public Bitmap cropBitmap(String imgPath, float aspectRatio) {
        if (TextUtils.isEmpty(imgPath))
            return null;

        // A bounds pass runs first. If either side exceeds 4096, the image is decoded at quarter
        // size (inSampleSize 4), so 8000x2000 becomes 2000x500 before cropping.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);
        if (opt.outWidth > 4096 || opt.outHeight > 4096)
            opt.inSampleSize = 4;
        opt.inJustDecodeBounds = false;
        Bitmap sourceBitmap = BitmapFactory.decodeFile(imgPath, opt);

        if (sourceBitmap == null)
            return null;

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap result = null;

        // An exact match returns null, which cropPaths treats as "drop from the crop list".
        if (width / (float) height == aspectRatio)
            return null;

        // Too wide: the full height is kept and a centered width of height*ratio is cut. For
        // example, 4000x1000 at 16/9 gives width 1777, starting at x 1111.
        if (width / (float) height > aspectRatio) {
            int targetWidth = (int) (height * aspectRatio);
            result = Bitmap.createBitmap(sourceBitmap, (width - targetWidth) / 2, 0, targetWidth, height);
        } else {
            // Too tall: the full width is kept and a centered height of width/ratio is cut. For
            // example, 1000x2000 at 3/4 gives height 1333, starting at y 333.
            int targetHeight = (int) ((float) width / aspectRatio);
            result = Bitmap.createBitmap(sourceBitmap, 0, (height - targetHeight) / 2, width, targetHeight);
        }
        return result;
    }


    /**
     * Update OK button.
     */
    private void updateOkButton() {
        // Only multi-select mode writes the label and the enabled state. The total includes
        // hasSelectCount, and the button is disabled only when that total is 0.
        if (isMultiSelect()) {
            okButton.setText("确定" + "(" + getSelectedTotal() + "/" + getMaxCount() + ")");

            if (getSelectedTotal() == 0) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }

    }

    /**
     * A camera request from a fragment is refused when the selection is full. Otherwise camera
     * permission is requested, and the capture starts only once it is granted.
     */
    public void onEventMainThread(ActionEvent event) {
        //确认事件，打开相机
        if (event.action == ActionEvent.ACTION_CONFIRM) {
            //如果超过当前选择总数，则不许选择
            if (isSelectionFull()) {
                showToast("选择图片的数量已经超过范围");
                return;
            }
            checkCameraPermission();
        }
    }

    private void checkStoragePermission(boolean jumpAlbum){
    // Only onGranted is handled, so the album list appears only after READ_EXTERNAL_STORAGE is
    // granted, with jumpAlbum passed through unchanged.
    XXPermissions.with(this)
                    // 申请单个权限
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            showAlbumList(jumpAlbum);
                        }
                    });
    }

    /*
      Request camera permission, then open the camera.
     */
    private void checkCameraPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        launchCamera();
                    }
                });
    }

    /**
     * 相机拍照
     */
    void launchCamera() {
        // The file is named by the current millis under Consts.tmpDirPath, and the directory is
        // created before the camera is asked to write there.
        String name = System.currentTimeMillis() + ".data";
        cameraFile = new File(Consts.tmpDirPath, name);
        BdUtils.createCacheDir();//先创建目录
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a content Uri from CommonFileProvider rather than a raw path.
        // The image it writes lands at cameraFile, which onActivityResult appends to the
        // selection.
        Uri contentUri = CommonFileProvider.getUriForFile(this, cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        RouterIntents.safeStartActivityForResult(this, intent, REQUEST_CAMERA);
    }

    /**
     * Shows the album list under the fixed title 相册列表 with the arrow2 icon. It passes jumpAlbum
     * and the same limit extras that the grid receives.
     */
    void showAlbumList(boolean jumpAlbum) {
        mTitle.setText("相册列表");
        Bundle bundle = new Bundle();
        bundle.putBoolean("jumpAlbum",jumpAlbum);
        bundle.putBoolean(EXTRA_IS_DISCOVERY, fromDiscovery);
        bundle.putBoolean(EXTRA_IS_SELECT_VIDEO, selectVideo);
        bundle.putInt(EXTRA_LIMIT_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_SIZE, 0));
        bundle.putString(EXTRA_LIMIT_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_TOAST));
        bundle.putInt(EXTRA_LIMIT_VIDEO_TIME_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_VIDEO_TIME_SIZE, 0));
        bundle.putString(EXTRA_LIMIT_VIDEO_TIME_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_VIDEO_TIME_TOAST));
        bundle.putInt(EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE, getIntent().getIntExtra(EXTRA_LIMIT_VIDEO_TIME_MIN_SIZE, 0));
        bundle.putString(EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST, getIntent().getStringExtra(EXTRA_LIMIT_VIDEO_TIME_MIN_TOAST));
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pinpai_arrow2, 0);
        fragmentHelper.replaceFragmentWithBackStack(false, ImageListFragment.class.getName(), bundle);
    }

    /**
     * Multi-select toggles the tapped path: a selected path is removed, and a new one is added
     * unless the limit is reached. Single-select replaces the whole selection with the path.
     */
    public void onEventMainThread(ImagePathEvent event) {
        String path = event.path;
        if (isMultiSelect()) {
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);

            } else {
                //如果超过当前选择总数，则不许选择
                if (isSelectionFull()) {
                    showToast("选择的图片数量超出了");
                    return;
                }
                selectedPaths.add(path);

            }

        } else {
            // Because the list is cleared first, the contains check never matches, and the list
            // always ends with exactly this one path.
            selectedPaths.clear();
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);
            }
        }

        updateOkButton();

    }

    /**
     * The selection is full.
     */
    private boolean isSelectionFull() {

        // Capacity is the maximum minus the images already held. With max 9 and 3 held, up to 6
        // new paths are accepted and a 7th is refused.
        if (isMultiSelect()) {
            return selectedPaths.size() >= (maxSelectCount - hasSelectCount);
        } else {
            // In single mode the selection counts as full once one path is held; only the camera
            // request checks this.
            return selectedPaths.size() >= 1;
        }


    }

    /**
     * Get the selected image total count.
     */
    private int getSelectedTotal() {

        if (isMultiSelect()) {
            // Adds the images held before opening to the new ones, so 3 held plus 2 picked shows
            // 5.
            return selectedPaths.size() + hasSelectCount;
        } else {
            return hasSelectCount + selectedPaths.size();
        }

    }

    private int getMaxCount() {
        // Single-select always shows a maximum of 1.
        if (isMultiSelect()) {
            return maxSelectCount;
        } else {
            return 1;
        }
    }

    /**
     * 是否是多图选择模式
     */
    private boolean isMultiSelect() {
        return multiSelect;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A captured photo is appended and confirmed at once through onCountDownFinish, so
                // the limit check and forced cropping apply to it too.
                case REQUEST_CAMERA:
                    // cameraFile is null when no capture was started in this instance and none was
                    // restored; the result is then ignored.
                    if (cameraFile == null) {
                        return;
                    }
                    selectedPaths.add(cameraFile.getAbsolutePath());
                    onCountDownFinish();
                    break;
                case REQUEST_CROP:
                    if(isMultiSelect()) {
                        // In multi-select mode each original path is mapped to its cropped path,
                        // and all of them are swapped into selectedPaths before the whole list is
                        // returned. Single-select returns only crop_extra_out under
                        // pick_extra_out.
                        Map<String, String> mapPath = (Map<String, String>) data.getSerializableExtra("crop_extra_out_map");
                        if(mapPath != null) {
                            for (String keyPath : mapPath.keySet()) {
                                Collections.replaceAll(selectedPaths, keyPath, mapPath.get(keyPath));
                            }
                        }
                        setResult(RESULT_OK, new Intent().putExtra("pick_extra_out_array", selectedPaths));
                        finish();
                    }else {
                        setResult(RESULT_OK, new Intent().putExtra("pick_extra_out", data.getStringExtra("crop_extra_out")));
                        finish();
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled crop cancels the whole pick, while a cancelled camera capture leaves the
            // picker open.
            if (requestCode == REQUEST_CROP) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
