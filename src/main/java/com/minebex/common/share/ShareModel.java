/*
 * Plain holder of every input the share platforms read; each platform reads only some of the
 * fields, and all of them are public and non-final.
 */
package com.minebex.common.share;

import android.graphics.Bitmap;

import com.minebex.common.share.util.SaveImageCallback;
import com.minebex.common.share.util.ShareImageCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Function:数据模型
 */

public class ShareModel {
    /** 每个分享所包含的具体数据信息 */
    public String title;
    public String description;
    public String imageUrl;
    /**
     * title, url, imageUrl and description must all be non-empty to pass Platform.checkModel.
     */
    public String url;
    public String extra;
    /**
     * WxPlatform.checkModel also requires this, and WeChat thumbnails are built from it.
     */
    public Bitmap bitmap;
    /**
     * CopyPlatform uses channel as the copy prefix only when this is non-zero.
     */
    public int platformType;

    /** 多图分享，多个url */
    public List<String> imageUrls;
    public List<Bitmap> bitmaps;
    /**
     * When true, SaveImagePlatform saves bitmaps instead of bitmap.
     */
    public boolean multiPicture = false;

    /** 链接样式模板 */
    public String templateId;
    public String reserved;
    /** 打开图片分享模式 */
    public boolean imageShare;
    public String channel;

    public String channels;

    public boolean silent;  // 静默分享
    public int scene;       // 分享场景

    public Map extras;

    public ShareImageCallback imageCallback;

    /** 小程序分享原始id */
    public String miniProgramUserName;
    /** 小程序分享原始页面路径 */
    public String miniProgramPath;

    public int miniProgramType;

    public String imagePath;

    public String routePath;

    public JSONObject pictureHeader;

    public SaveImageCallback saveCallback;
    /** 是否保存剪切板 */
    public boolean saveRequired;
    /**保存剪切板的Tip*/
    public String copyTip;
}
