/*
 * Maps a media type code to the MediaStore query parts a picker needs: content Uri, column names
 * and a MIME filter. Only the Uri, the selection and the time column vary by type; the id, data,
 * date, MIME and bucket columns are the same for every type. The custom type points at an
 * app-local provider Uri built from the package name when the class loads.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.net.Uri;
import android.provider.MediaStore;

import com.valsaro.minebex.AppGlobals;

/**
 * 媒体选择相关常量
 */
public final class PickConfig {

    public static final String AUTHORITY;
    public static final Uri ITEM_URI;

    //图片类型
    public static final int TYPE_IMAGE = 0;

    //视频类型
    public static final int TYPE_VIDEO = 1;

    public static final int TYPE_CUSTOM = 2;

    static {
        // Runs on first use of the class, so AppGlobals must already hold the application by then.
        AUTHORITY = AppGlobals.getApplication().getPackageName() + ".images.provider";
        ITEM_URI = Uri.parse("content://" + AUTHORITY + "/item");
    }

    private PickConfig() {
        super();
    }

    /**
     * TYPE_IMAGE and any unknown code fall to the default, the external images table.
     */
    public static Uri getContentUri(int type) {
        Uri uri;
        switch (type) {
            case TYPE_VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case TYPE_CUSTOM:
                uri = ITEM_URI;
                break;
            default:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
        }
        return uri;
    }

    public static boolean isVideoType(int type) {
        return type == TYPE_VIDEO;
    }

    /**
     * The same column is returned for every type, including video queries.
     */
    public static String getIdColumn(int type) {
        return MediaStore.Images.ImageColumns._ID;
    }

    public static String getDataColumn(int type) {
        return MediaStore.Images.Media.DATA;
    }

    /**
     * TYPE_CUSTOM falls to the default and gets the image filter, which accepts PNG and JPEG only.
     */
    public static String getSelection(int type) {
        String selection;
        switch (type) {
            case TYPE_VIDEO:
                selection = MediaStore.Video.Media.MIME_TYPE + " IN ('video/mp4','video/mpeg4','video/3gpp','video/3gpp2')";
                break;
            default:
                selection = MediaStore.Images.Media.MIME_TYPE + " IN ('image/png','image/jpeg')";
                break;
        }
        return selection;
    }

    public static String getDateColumn(int type) {
        return MediaStore.MediaColumns.DATE_TAKEN;
    }

    public static String getMimeColumn(int type) {
        return MediaStore.MediaColumns.MIME_TYPE;
    }

    /**
     * Literal names used as the bucket column names for every type.
     */
    public static String getBucketIdColumn(int type) {
        return "bucket_id";
    }

    public static String getBucketNameColumn(int type) {
        return "bucket_display_name";
    }

    /**
     * 时间
     * 图片：_id
     * 视频：duration
     */
    public static String getTimeColumn(int type) {
        String column;
        switch (type) {
            case TYPE_VIDEO:
                column = MediaStore.Video.Media.DURATION;
                break;
            default:
                column = MediaStore.Images.Media._ID;
                break;
        }
        return column;
    }
}
