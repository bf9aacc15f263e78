/*
 * Update-check reply decoded from JSON. The ints update, force, is_gray and autodownload are flags
 * compared with the constants below. The path, md5 and size fields describe the full package, and
 * the patch_ fields describe a delta patch used when delta is true. Field names double as JSON
 * keys, except minVersionCode, which reads min_version_code.
 */
package com.valsaro.android.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @description Json 格式解析
 */
public class UpdateResponse implements Serializable {
    public static final int UPDATE_NEED = 1;
    public static final int UPDATE_NO = 0;

    public static final int AUTO_DOWNLOAD_YES = 1;
    public static final int FORCE_YES = 1;
    public static final int FORCE_NO = 0;

    public static final int GRAY_NO = 0;
    public static final int GRAY_YES = 1;

    /**
     * Explicit id that Java serialization uses to match stored instances to this class.
     */
    private static final long serialVersionUID = 4L;

    /**
     * 1 需要更新
     * 0 不需要更新
     */
    public int update;

    /**
     * FORCE_YES 1
     * FORCE_NO 0
     */
    public int force;

    public String version;
    public int version_code;
    public String update_title;
    public String update_sub_title;
    public String cancel_desc;
    public String confirm_desc;
    public String update_log;
    public String path;
    public String md5;
    public String star;
    public long size;
    public int is_gray;
    public int autodownload;// 自动下载开关
    public String md5_4k;
    public String source_path;
    public boolean delta; // 是否使用delta更新,是-true
    public long patch_size;
    public String patch_path;
    public String patch_md5;
    public String patch_md5_4k;
    // 是否禁用市场线上下载
    public boolean disable_market_download;

    /**
     * 最低更新版本
     */
    @SerializedName("min_version_code")
    public int minVersionCode;


    /**
     * Prints only the fields that identify the offered build and where to fetch it.
     */
    @Override
    public String toString() {
        return "UpdateResponse{" +
                "update=" + update +
                ", version='" + version + '\'' +
                ", version_code=" + version_code +
                ", path='" + path + '\'' +
                ", source_path='" + source_path + '\'' +
                '}';
    }

}
