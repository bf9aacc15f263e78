/*
 * A full-screen dialog that lets the user page through several bitmaps, then save the centred one
 * to the gallery or hand it to a share channel. Callers set the bitmap list, channels and
 * callbacks before showing it. onCreateView builds the header, the channel buttons and the pager,
 * and the page-change listener keeps mCurrentPosition and mSelectBitmap in step. Saving checks the
 * storage permission first; if it is missing, a runtime request is made and its result resumes the
 * save. Outcomes are reported through SaveImageCallback, and every bitmap is recycled in
 * onDestroy.
 */
package com.minebex.common.share.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.viewpager.widget.ViewPager;

import com.minebex.common.share.R;
import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.util.SaveImageCallback;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.util.ShareHelper;
import com.minebex.common.share.util.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class SaveMultiPictureToLocalFragment extends BaseSaveToLocalDialogFragment {

    /**
     * Right margin, in dp, placed after every channel button except the last.
     */
    private static final float RIGHT_MARGIN = 40;
    /**
     * Inset, in dp, subtracted from the screen width before dividing by SCALE to size the pager
     * height. It equals the adapter's horizontal margin.
     */
    private static final float LEFT_RIGHT_MARGIN = 134;
    /**
     * Request code matched in onRequestPermissionsResult to resume a pending save.
     */
    private static final int REQUEST_STORAGEIMG = 0;
    private static final String[] PERMISSION_STORAGEIMG = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Gap, in dp, between neighbouring pages; it is converted to px with the display metrics.
     */
    private static final float PAGER_MARGIN = 30;
    private static final float SCALE = 0.5622189F;

    private String mChannels;
    private List<Bitmap> mBitmapList;
    private Platform.OnShareListener mOnShareListener;
    private SaveImageCallback mSaveImageCallback;
    private Platform.ShareCallBack mShareCallBack;
    /**
     * Index of the page currently centred. A tap on the page with this index saves it, and a tap
     * on any other page scrolls to that page.
     */
    private int mCurrentPosition;
    /**
     * The bitmap at mCurrentPosition, used by every save and share action. It is set to the first
     * bitmap when the view is built and updated on each page selection.
     */
    private Bitmap mSelectBitmap;

    /**
     * The window is styled here, once the dialog window exists, so it fills the screen with a
     * transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layParams = window.getAttributes();
            layParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layParams);

            // From API 21 the window draws its own transparent status bar and lays content out
            // behind it, so the layout extends under the status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.hbshare_save_multi_picture_to_local, container, false);
        ViewGroup headerContainer = (ViewGroup) root.findViewById(R.id.fl_share_header_container);
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.picture_pager);
        View cancel = root.findViewById(R.id.iv_cancel);

        LinearLayout container2 = (LinearLayout) root.findViewById(R.id.ll_share_container);

        // Header and channel buttons are added before the pager is set up. addPlatform reads
        // mChannels, so setChannels must be called before the view is created.
        addHeaderView(headerContainer);
        addPlatform(container2);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, then the cancel is reported to the callback.
                dismissAllowingStateLoss();
                if (mSaveImageCallback != null) {
                    mSaveImageCallback.onCancel();
                }
            }
        });

        SaveMultiPictureAdapter adapter = new SaveMultiPictureAdapter(getActivity(), mBitmapList);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A view without a position tag cannot be mapped to a bitmap, so the dialog
                // reports failure and closes.
                Object meta = view.getTag(R.id.share_position);
                if (meta == null) {
                    ShareUtils.showToast(getActivity(), "保存图片失败");
                    dismissAllowingStateLoss();
                    return;
                }
                int position = (int) view.getTag(R.id.share_position);
                // Because the positions match, mSelectBitmap here is the tapped bitmap.
                if (position == mCurrentPosition) {
                    // 点击当前保存至相册
                    // onStart is reported first in both branches, so it comes before the result.
                    if (mSaveImageCallback != null) {
                        mSaveImageCallback.onStart();
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                        storageImg(mSelectBitmap);
                    } else {
                        // Without permission, the save waits for onRequestPermissionsResult.
                        requestPermissions(PERMISSION_STORAGEIMG, REQUEST_STORAGEIMG);
                    }
                } else {
                    // 点击向左/右滑动切换到下/上一张
                    viewPager.setCurrentItem(position, true);
                }

            }
        });

        viewPager.setAdapter(adapter);

        // Example: screen width 1080 px minus 402 px (134 dp at density 3) leaves 678 px; 678 /
        // SCALE is about 1205.9, and the int cast truncates it to 1205 px.
        viewPager.getLayoutParams().height = (int) ((ShareUtils.getScreenWidth(getActivity()) - ShareUtils.dpToPx(getActivity(), LEFT_RIGHT_MARGIN)) / SCALE);
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGER_MARGIN, getResources().getDisplayMetrics()));
        ScaleInPageTransformer pageTransformer = new ScaleInPageTransformer();
        pageTransformer.setViewPager(viewPager);
        viewPager.setPageTransformer(false, pageTransformer);
        // Keeps up to two pages on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Keeps the bitmap used by save and share in step with the page on screen.
                mSelectBitmap = mBitmapList.get(mCurrentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager shows page 0 first, so the selection starts there. A null list leaves no
        // selection.
        mSelectBitmap = mBitmapList == null ? null : mBitmapList.get(0);
        mCurrentPosition = 0;

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bitmaps arrive only through setBitmapList and are not kept in saved state, so a fragment
        // without them closes as soon as it resumes.
        if (mBitmapList == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onShown is reported once the view hierarchy exists.
        if (mSaveImageCallback != null) {
            mSaveImageCallback.onShown();
        }
    }

    /**
     * Single-bitmap input is ignored; this dialog uses only setBitmapList.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {

    }

    @Override
    public void setSaveImageCallback(SaveImageCallback saveImageCallback) {
        mSaveImageCallback = saveImageCallback;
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
    public void setBitmapList(List<Bitmap> bitmapList) {
        // The list is held by reference, and its bitmaps are recycled in onDestroy. Callers must
        // not draw them after the dialog is destroyed.
        mBitmapList = bitmapList;
    }

    @Override
    public void setChannels(String channels) {
        mChannels = channels;
    }

    private void addPlatform(LinearLayout container) {

        // Null or empty channels fall back to a default string. The string is split on underscores
        // and each token becomes one button; for example, "a_b_c" yields three tokens, with only
        // "c" flagged as last.
        if (TextUtils.isEmpty(mChannels)) {
            mChannels = "weixin_saveimage";
        }
        String[] channelArray = mChannels.split("_");
        if (channelArray.length > 0) {
            for (int i = 0; i < channelArray.length; i++) {
                addPlatform(container, channelArray[i], i == channelArray.length - 1);
            }
        }
    }

    private void addPlatform(LinearLayout container, String channel, boolean isLast) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.hbshare_inflate_save_picture_platform, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.share_platform_icon);
        TextView textView = (TextView) view.findViewById(R.id.share_platform_desc);
        // Each token is compared against ShareHelper.getChannelName(2), (9) and (11). The same
        // number is passed to ShareCallBack.onResult, so the receiver knows which channel was
        // picked.
        if (TextUtils.equals(channel, ShareHelper.getChannelName(2))) {
            imageView.setImageResource(R.drawable.ic_share_weixin);
            textView.setText(R.string.share_menu_weixin);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareModel != null) {
                        // The share model's bitmap is swapped to the page on screen just before
                        // the callback, so the callback sees the current selection. The dialog
                        // closes afterwards.
                        mShareModel.bitmap = mSelectBitmap;
                    }
                    if (mShareCallBack != null) {
                        mShareCallBack.onResult(getActivity(), 2, false);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else if (TextUtils.equals(channel, ShareHelper.getChannelName(9))) {
            imageView.setImageResource(R.drawable.ic_share_pengyouquan);
            textView.setText(R.string.share_menu_timeline);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mShareModel != null) {
                        mShareModel.bitmap = mSelectBitmap;
                    }
                    if (mShareCallBack != null) {
                        mShareCallBack.onResult(getActivity(), 9, false);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else if (TextUtils.equals(channel, ShareHelper.getChannelName(11))) {
            imageView.setImageResource(R.drawable.ic_share_img_download);
            textView.setText(R.string.share_menu_savepicture);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSaveImageCallback != null) {
                        mSaveImageCallback.onStart();
                    }
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                        storageImg(mSelectBitmap);
                    } else {
                        requestPermissions(PERMISSION_STORAGEIMG, REQUEST_STORAGEIMG);
                    }
                }
            });
        } else {
            // An unrecognised token adds no view. The isLast flag comes from the token index, so
            // the previous button keeps its right margin even when the last token is skipped.
            return;
        }
        // 非最后一项添加右边距（dp转px）
        if (!isLast) {
            // New WRAP_CONTENT params replace the inflated ones so that a right margin can be
            // added. The last button keeps its inflated params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int rightMargin = ShareUtils.dpToPx(getActivity(), RIGHT_MARGIN);
            params.setMargins(0, 0, rightMargin, 0);
            view.setLayoutParams(params);
            container.addView(view);
        } else {
            container.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        // Every bitmap in the list is recycled after the fragment is destroyed, and null entries
        // are skipped. Neither this dialog nor the caller can draw these bitmaps afterwards.
        super.onDestroy();
        if (mBitmapList != null) {
            for (int i = 0; i < mBitmapList.size(); i++) {
                Bitmap bitmap = mBitmapList.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Inserts the bitmap into the media store, titled with the current time in milliseconds. An
     * empty result is reported as a failure and the dialog stays open. On success, the resolved
     * file path is reported, a toast is shown, a media scan is requested and the dialog closes.
     */
    void storageImg(Bitmap bitmap) {
        // Returns early when the fragment is detached, since every step needs the activity.
        if (getActivity() == null) {
            return;
        }

        String time = "" + System.currentTimeMillis();
        String results = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, time, "description");

        if (TextUtils.isEmpty(results)) {
            Toast.makeText(getActivity(), "图片保存到相册失败", Toast.LENGTH_SHORT).show();
            if (mSaveImageCallback != null) {
                mSaveImageCallback.onFailure(new RuntimeException("MediaStore.Images.Media.insertImage()返回了空字符串"));
            }
        } else {
            String path = getImagePath(results, getActivity());
            if (mSaveImageCallback != null) {
                mSaveImageCallback.onSuccess(path);
            }
            Toast.makeText(getActivity(), "已保存到相册", Toast.LENGTH_SHORT).show();
            Intent intent;
            // When the path is known, only that file is scanned. Otherwise a scan of the whole
            // external storage root is requested.
            if (!TextUtils.isEmpty(path)) {
                Uri uri = Uri.fromFile(new File(path));
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                getActivity().sendBroadcast(intent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shown when the storage permission is denied, with its text taken from ShareConfig. The
     * positive button opens the system application settings list; the negative button only closes
     * the alert and leaves the dialog open.
     */
    private void showDeniedForStorage() {
        String deniedMessage = ShareConfig.storagePermissionTip;

        new AlertDialog.Builder(getActivity())
                .setTitle("权限申请")
                .setCancelable(false)
                .setMessage(deniedMessage)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGEIMG) {
            // Only the first result is checked, because a single permission is requested. An empty
            // result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storageImg(mSelectBitmap);
            } else {
                showDeniedForStorage();
            }
        }
    }

    /**
     * Uses two queries. It reads the first column of the given URI's first row and keeps the text
     * after its last colon as an image id; for example, "image:42" gives "42". It then looks up
     * that _id in external images and returns the DATA column. It returns null if either query
     * returns no cursor.
     */
    public static String getImagePathFromURI(Activity activity, Uri uri) {
        String path;
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);

        if (null != cursor) {
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "_id = ? ", new String[]{document_id}, null);
            if (null != cursor) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            } else {
                path = null;
            }
        } else {
            return null;
        }
        return path;

    }

    /**
     * Reads the DATA column for the URI that insertImage returned. When isHuaWeiPhone is true, the
     * path comes from getImagePathFromURI instead of this cursor.
     */
    public String getImagePath(String uriPath, Activity activity) {
        String path;
        String[] param = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(Uri.parse(uriPath), param,
                null, null, null);
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        if (isHuaWeiPhone()) {
            path = getImagePathFromURI(activity, Uri.parse(uriPath));
        } else {
            path = cursor.getString(columnIndex);
        }
        return path;
    }

    /**
     * 判断华为设备
     */
    private boolean isHuaWeiPhone() {
        // True when build.prop holds any of the three keys below. If the file cannot be read, the
        // result stays false.
        boolean ret = false;
        try {
            BuildPropReader reader = BuildPropReader.getInstance();
            ret = reader.hasProperty(KEY_EMUI_VERSION_CODE)
                    || reader.hasProperty(KEY_EMUI_API_LEVEL)
                    || reader.hasProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION);

        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return ret;
    }

    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    /**
     * Loads the system partition's build.prop into a Properties object when constructed. Each
     * getInstance call reads the file again, and hasProperty checks only that a key is present,
     * not its value.
     */
    private static final class BuildPropReader {

        private final Properties properties;

        private BuildPropReader() throws IOException {
            properties = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }

        }

        public boolean hasProperty(Object key) {
            return properties.containsKey(key);
        }

        public static BuildPropReader getInstance() throws IOException {
            return new BuildPropReader();
        }

    }
}
