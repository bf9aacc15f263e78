/*
 * Builds a list of image URLs, either parsed from a JSON array or passed in directly, and saves
 * each image to a file with a time-based name. For each file model, saveFile fetches the image
 * synchronously through ImageLoaderFactory and, when watermarkMemberId is set, stamps watermark
 * layers onto it before writing. The watermark id is read each time saveFile runs, so it must be
 * set before saving begins.
 */
package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.valsaro.minebex.imageloader.ImageLoaderFactory;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.video.SaveFileModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 加了水印保存到本地
 */
public class WatermarkSaveFileHelper extends BaseSaveFileHelper {
    /**
     * When null or empty, images are saved without a watermark.
     */
    private String watermarkMemberId;

    public void setWatermarkMemberId(String watermarkMemberId) {
        this.watermarkMemberId = watermarkMemberId;
    }

    public WatermarkSaveFileHelper(Context context, JSONArray popOutlist) {
        super(context);
        // Parsing happens after super(context), so setFileList receives the cleaned list.
        List<String> urls = parseUrls(popOutlist);
        setFileList(urls);
    }

    public WatermarkSaveFileHelper(Context cx, List<String> urls) {
        super(cx, urls);
    }

    /**
     * Non-string and empty entries are skipped, and an element that throws is logged and skipped,
     * so the result may be shorter than the array. A null array gives an empty list.
     */
    public List<String> parseUrls(JSONArray array) {
        List<String> urls = new ArrayList<>(array != null ? array.length() : 0);

        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                try {
                    Object objUrl = array.get(i);
                    if (objUrl instanceof String) {
                        String strUrl = (String) objUrl;
                        if (!TextUtils.isEmpty(strUrl)) {
                            if(strUrl.startsWith("//") && !strUrl.startsWith("///"))
                                strUrl = "http:" + strUrl;
                            urls.add(strUrl);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return urls;
    }

    @Override
    protected boolean saveFile(SaveFileModel fileModel) {
        if (fileModel == null) return false;

        Bitmap bitmap = null;
        BitmapDrawable drawable = (BitmapDrawable) ImageLoaderFactory.with(context).load(fileModel.url).fetchSync();
        if (drawable != null) {
            bitmap = drawable.getBitmap();
            //添加水印
            if (!TextUtils.isEmpty(watermarkMemberId)) {
                bitmap = BdBitmapUtils.drawWaterMarks(bitmap, BdBitmapUtils.createWaterMarkLayers(context, watermarkMemberId));
            }
        }

        // Returns false when the fetch yields no drawable, and otherwise returns whatever
        // saveImageWithName reports.
        return bitmap != null ? BdUtils.saveImageWithName(context, bitmap, generateImgPath()) : false;
    }

    private String generateImgPath() {
        long current = System.currentTimeMillis();
        String name = toString();
        int index = name.indexOf("@");
        String filePath = current + name.substring(index);
        LogUtils.info("generateImgPath", filePath);
        return filePath;
    }

}
