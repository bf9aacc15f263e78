/*
 * Shows a dialog that previews a bitmap handed in by the caller and offers a row of channel
 * buttons built from an underscore-separated channel string. Two channel buttons only report a
 * numeric choice through Platform.ShareCallBack and close the dialog. Tapping the save channel or
 * the preview saves the bitmap to the media store, after the WRITE_EXTERNAL_STORAGE permission is
 * checked or requested, and reports each stage to SaveImageCallback. The bitmap, the callbacks and
 * the channel string must be set before the view is created, and the fragment recycles the bitmap
 * when it is destroyed.
 */
package com.minebex.common.share.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.minebex.common.share.R;
import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.util.SaveImageCallback;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.util.ShareHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class SavePictureToLocalDialogFragment extends BaseSaveToLocalDialogFragment implements View.OnClickListener {

    /**
     * Request code that ties requestPermissions in the click handlers to the branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGEIMG = 0;

    private static final String[] PERMISSION_STORAGEIMG = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SaveImageCallback mSaveImageCallback;

    private Platform.ShareCallBack mShareCallBack;

    /**
     * Set only through setBitmap and never restored from saved state; onDestroy recycles it, so
     * the caller must not use the bitmap after the dialog is gone.
     */
    private Bitmap mBitmap;

    /**
     * Underscore-separated channel names read once by addPlatform when the view is built; changing
     * it later has no effect on the shown buttons.
     */
    private String mChannels;

    private Platform.OnShareListener mOnShareListener;

    public SavePictureToLocalDialogFragment() {
        super();
        setStyle(STYLE_NO_TITLE, R.style.SaveImageDialogStyle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_save_picture_to_local, container, false);
        ViewGroup headerContainer = (ViewGroup) root.findViewById(R.id.fl_share_header_container);
        ImageView imageView = (ImageView) root.findViewById(R.id.iv_picture);
        ImageView cancel = (ImageView) root.findViewById(R.id.iv_cancel);
        LinearLayout llPlatformContainer = (LinearLayout) root.findViewById(R.id.ll_share_container);
        // The platform row is built here from mChannels, so setChannels has to be called before
        // the fragment is shown.
        addHeaderView(headerContainer);
        addPlatform(llPlatformContainer);
        imageView.setOnClickListener(this);
        cancel.setOnClickListener(this);
        if (mBitmap != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The preview is drawn at 60% of the screen width, for example 648 px on a 1080 px
            // wide screen; 640 is used if the width comes out as zero or less.
            int width = (int) (dm.widthPixels * 0.6);
            if (width <= 0) {
                width = 640;
            }

            imageView.setImageBitmap(zoomImg(mBitmap, width));
        }
        return root;
    }

    /**
     * 根据bitmap按比例压缩图片
     *
     * @param bm     原图片
     * @param width 期望的宽
     * @return 压缩后图片
     */
    public static Bitmap zoomImg(Bitmap bm, int width) {
        // Uses one factor for both axes so the aspect ratio is kept: a 1080x1920 bitmap with width
        // 648 gives scale 0.6 and a 648x1152 result, with filtering turned on.
        int w = bm.getWidth();
        int h = bm.getHeight();
        float scale = width / (float) w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment recreated by the system has no bitmap, because mBitmap is not kept in state,
        // so it closes itself rather than show an empty preview.
        if (mBitmap == null) {
            dismissAllowingStateLoss();
            return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reported once the view exists, so the callback sees the dialog only after the layout is
        // in place.
        if (mSaveImageCallback != null) {
            mSaveImageCallback.onShown();
        }
    }

    @Override
    public void setSaveImageCallback(SaveImageCallback callback) {
        mSaveImageCallback = callback;
    }

    @Override
    public void setOnShareListener(Platform.OnShareListener onShareListener) {
        mOnShareListener = onShareListener;
    }

    @Override
    public void setShareCallBack(Platform.ShareCallBack shareCallBack) {
        mShareCallBack = shareCallBack;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void setBitmapList(@Nullable List<Bitmap> bitmaps) {

    }

    @Override
    public void setChannels(String channels) {
        this.mChannels = channels;
    }

    private void addPlatform(LinearLayout llPlatformContainer) {
        // With no channels given, the default string yields the two entries weixin and saveimage
        // after the split below.
        if (TextUtils.isEmpty(mChannels)) {
            mChannels = "weixin_saveimage";
        }
        String[] channels = mChannels.split("_");
        if (channels.length > 0) {
            // The last entry in the string is flagged so its button gets no right margin; the flag
            // goes by position in the string, not by which entries are actually added.
            for (int i = 0; i < channels.length; i++) {
                String channel = channels[i];
                addPlatform(llPlatformContainer, channel, i == channels.length - 1);
            }
        }
    }


    private void addPlatform(LinearLayout llPlatformContainer, String channel, boolean isLast) {
        View platformView = LayoutInflater.from(getActivity()).inflate(R.layout.hbshare_inflate_save_picture_platform, llPlatformContainer, false);
        ImageView ivIcon = (ImageView) platformView.findViewById(R.id.share_platform_icon);
        TextView tvDes = (TextView) platformView.findViewById(R.id.share_platform_desc);
        // Each channel is matched by comparing it with ShareHelper.getChannelName for the ids 2, 9
        // and 11, and the same id is passed to onResult when that button is tapped.
        boolean sameToWeixin = TextUtils.equals(channel, ShareHelper.getChannelName(2));
        boolean sameToTimeline = TextUtils.equals(channel, ShareHelper.getChannelName(9));
        boolean sameToSaveImage = TextUtils.equals(channel, ShareHelper.getChannelName(11));
        if (sameToWeixin) {
            ivIcon.setImageResource(R.drawable.ic_share_weixin);
            tvDes.setText(R.string.share_menu_weixin);
            platformView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mShareCallBack != null) {
                        mShareCallBack.onResult(getActivity(), 2, false);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else if (sameToTimeline) {
            ivIcon.setImageResource(R.drawable.ic_share_pengyouquan);
            tvDes.setText(R.string.share_menu_timeline);
            platformView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mShareCallBack != null) {
                        mShareCallBack.onResult(getActivity(), 9, false);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else if (sameToSaveImage) {
            ivIcon.setImageResource(R.drawable.ic_share_img_download);
            tvDes.setText(R.string.share_menu_savepicture);
            platformView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves right away when the permission is already granted; otherwise the save
                    // happens later in onRequestPermissionsResult. onStart fires first in both
                    // cases, so it comes before the save result.
                    if (mSaveImageCallback != null) {
                        mSaveImageCallback.onStart();
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        storageImg(mBitmap);
                    } else {
                        requestPermissions(PERMISSION_STORAGEIMG, REQUEST_STORAGEIMG);
                    }
                }
            });
        } else {
            // A channel that matches none of the three names adds no view at all.
            return;
        }

        if (!isLast) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 40 dp to pixels with rounding, e.g. a density of 2.75 gives 110.5 and then
            // 110 px.
            int margin = (int) (getActivity().getResources().getDisplayMetrics().density * 40.0f + 0.5f);
            params.setMargins(0, 0, margin, 0);
            platformView.setLayoutParams(params);
            llPlatformContainer.addView(platformView);
        } else {
            llPlatformContainer.addView(platformView);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The passed-in bitmap is recycled here and the field cleared, so the dialog owns the
        // bitmap from setBitmap on.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_cancel) {
            // Dismisses before reporting onCancel, so the callback runs with the dialog already
            // closing.
            dismissAllowingStateLoss();
            if (mSaveImageCallback != null) {
                mSaveImageCallback.onCancel();
            }
        } else if (view.getId() == R.id.iv_picture) {
            if (mSaveImageCallback != null) {
                mSaveImageCallback.onStart();
            }
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                storageImg(mBitmap);
            } else {
                requestPermissions(PERMISSION_STORAGEIMG, REQUEST_STORAGEIMG);
            }
        }
    }

    void storageImg(Bitmap bitmap) {
        // Returns without any callback when the fragment is detached, for example if the
        // permission result arrives after it has left its activity.
        if (getActivity() == null) {
            return;
        }
        // The current time in milliseconds is the image title, so each save gets a new title.
        String saveImageTitle = System.currentTimeMillis() + "";
        // insertImage returns the content URI of the new row as a string, and an empty or null
        // result is treated as failure.
        String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, saveImageTitle, "description");
        // On failure the dialog stays open so the user can try again; only the success branch
        // dismisses it.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), "图片保存到相册失败", Toast.LENGTH_SHORT).show();
            if (mSaveImageCallback != null) {
                mSaveImageCallback.onFailure(new RuntimeException("MediaStore.Images.Media.insertImage()返回了空字符串"));
            }
        } else {
            // The content URI is turned into a file path so the media scanner broadcast below can
            // point at the real file.
            String imgPath = getImagePath(url, getActivity());
            if (mSaveImageCallback != null) {
                mSaveImageCallback.onSuccess(imgPath);
            }
            Toast.makeText(getActivity(), "已保存到相册", Toast.LENGTH_SHORT).show();
            if (!TextUtils.isEmpty(imgPath)) {
                // With a known path only that file is scanned; otherwise the broadcast covers the
                // whole external storage directory.
                Uri imgUri = Uri.fromFile(new File(imgPath));
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scannerIntent.setData(imgUri);
                getActivity().sendBroadcast(scannerIntent);

            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            dismissAllowingStateLoss();
        }
    }

    private void showDeniedForStorage() {
        // The message shown is taken from ShareConfig.storagePermissionTip, despite the local
        // variable's name.
        String applicationName = ShareConfig.storagePermissionTip;
        new AlertDialog.Builder(getActivity()).setTitle("权限申请").setCancelable(false).setMessage(applicationName)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system application settings list, where the user can grant the
                        // storage permission by hand.
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STORAGEIMG:
                // An empty grantResults array counts as a denial and leads to the settings prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageImg(mBitmap);
                } else {
                    showDeniedForStorage();
                }
                break;
        }
    }

    public static String getImagePathFromURI(Activity context, Uri contentUri) {
        String id;
        String selection;
        // Takes the first column of the first row of contentUri, keeps the part after the last
        // colon as the id, then looks that id up in the external images table and returns its DATA
        // column.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            id = cursor.getString(0);
            // If there is no colon, lastIndexOf returns -1 and the whole string is kept as the id.
            id = id.substring(id.lastIndexOf(":") + 1);
            cursor.close();
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[]{id}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                selection = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                return selection;
            }
        }

        return null;
    }


    public String getImagePath(String url, Activity context) {
        String path;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the DATA column of the row insertImage created; the cursor is positioned on its
        // first row before either branch runs.
        Cursor actualimagecursor = context.managedQuery(Uri.parse(url),
                proj, null, null, null);

        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();

        // When isHuaWeiPhone is true the path comes from the two-step lookup in
        // getImagePathFromURI instead of this cursor.
        if (isHuaWeiPhone()) {
            path = getImagePathFromURI(context, Uri.parse(url));
        } else {
            path = actualimagecursor.getString(actual_image_column_index);
        }
        return path;
    }


    private boolean isHuaWeiPhone() {

        // True when the system build.prop holds any of the three keys below; if the file can't be
        // read, the result is false.
        try {
            BuildPropReader globals = BuildPropReader.create();
            return globals.hasKey(KEY_EMUI_VERSION_CODE) ||
                    globals.hasKey(KEY_EMUI_API_LEVEL) ||
                    globals.hasKey(KEY_EMUI_CONFIG_HW_SYS_VERSION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    /**
     * Loads the system root directory's build.prop into a Properties object once per create call,
     * so it is used only for key presence checks.
     */
    private static final class BuildPropReader {
        private final Properties properties;

        private BuildPropReader() throws IOException {
            properties = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }

        public boolean hasKey(final Object key) {
            return properties.containsKey(key);
        }

        public static BuildPropReader create() throws IOException {
            return new BuildPropReader();
        }
    }
}
