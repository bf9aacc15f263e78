/*
 * Manages the files in the webcache directory and the downloaded-pack record kept under
 * LOADED_CACHE_KEY, in the same preferences file and key WebCacheUtils uses. loadMapping and
 * saveMapping move that record between storage and a DownLoadUrlModel. deleteMappedFiles and
 * cleanStaleFiles remove the files the record names. removeUnusedFiles deletes every file in the
 * directory that a given pack list does not reference.
 */
package com.valsaro.minebex.module.hybird;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.utils.ConditionChecks;
import com.valsaro.minebex.utils.FileStorageUtils;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebCacheManager {
    private static final String PREFS_NAME = "hyybird_utils";
    // 已下载好，缓存中的URL
    public static final String LOADED_CACHE_KEY = "web_cache_loaded1";

    /**
     * Cached apart from WebCacheUtils.preferences, so clearing that class's caches leaves this
     * handle set.
     */
    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, 0);//私有（'0'=Context.MODE_PRIVATE），只能被调用它的包及其用户ID下的进程访问。
        }
        return preferences;
    }

    /**
     * 内部缓存目录，无法创建时返回 null
     *
     * @return
     */
    private static File getCacheDirectory() {
        File dir = FileStorageUtils.getFileDir(AppGlobals.getApplication(), "webcache");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * 获取缓存目录
     *
     * @return 缓存目录的绝对路径，目录不可用时返回空串
     */
    private static String getCacheDirectoryPath() {
        return (getCacheDirectory() == null) ? "" : getCacheDirectory().getAbsolutePath();
    }

    /**
     * 根据缓存的数据返回文件的路径
     *
     * @param md5 缓存的文件名
     * @return 缓存目录下该文件的绝对路径
     */
    private static String getCachedFilePath(String md5) {
        // When the directory is unavailable the prefix is "", so the result is File.separator
        // followed by the name.
        return getCacheDirectoryPath() + File.separator + md5;
    }


    /**
     * 回收过期文件
     */
    public static void cleanStaleFiles() {
        // Deletes the files only; the stored record is unchanged until resetMapping or saveMapping
        // writes it.
        DownLoadUrlModel model = loadMapping();
        deleteMappedFiles(model);

    }

    /**
     * Deletes every file named in the packs' mFilesMap values, then gives the model a new empty
     * map. Only the passed object changes; storage keeps the old record until saveMapping runs.
     */
    public static void deleteMappedFiles(DownLoadUrlModel model) {
        if (model.mDownPack.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DownLoadDataModel> entry : model.mDownPack.entrySet()) {//Map.Entry 是键值对
            DownLoadDataModel pack = entry.getValue();
            if (pack == null || pack.mFilesMap == null || pack.mFilesMap.isEmpty()) {
                continue;
            }
            for (Map.Entry<String, String> fileEntry : pack.mFilesMap.entrySet()) {
                String cacheFile = getCachedFilePath(fileEntry.getValue());
                FileUtils.deleteFile(cacheFile);
                LogUtils.error("hyybird_utils", "delete ：" + cacheFile);
            }
        }
        model.mDownPack = new HashMap<>();//重新创建一个新的映照。
    }

    /**
     * 回收旧文件
     *
     * @param urlsPack 当前需要保留的下载包
     */
    public static void removeUnusedFiles(final List<DownLoadDataModel> urlsPack) {
        // Both lists hold absolute paths under the same directory, so a plain contains test
        // matches them; an empty urlsPack deletes every file there.
        final ArrayList<String> cacheFiles = listCachedFiles();
        final ArrayList<String> loadedFile = new ArrayList<>();
        if (ConditionChecks.isEmpty(cacheFiles)) {
            return;
        }
        DownLoadUrlModel model = new DownLoadUrlModel();

        for (DownLoadDataModel pack : urlsPack) {
            if (pack.mFilesMap == null || pack.mFilesMap.isEmpty()) {
                continue;
            }

            for (Map.Entry<String, String> entry : pack.mFilesMap.entrySet()) {
                loadedFile.add(getCachedFilePath(entry.getValue()));
            }
            model.mDownPack.put(pack.mRequestUrl, pack);
        }
        for (final String cache : cacheFiles) {
            if (!loadedFile.contains(cache)) {
                FileUtils.deleteFile(cache);
            }
        }
    }


    /**
     * 返回缓存目录下的所有文件的绝对路径
     *
     * @return
     */
    public static ArrayList<String> listCachedFiles() {
        // Empty when the directory is unavailable or has no entries; subdirectories are listed as
        // well as files.
        File dir = getCacheDirectory();
        ArrayList<String> ret = new ArrayList<String>();
        if (getCacheDirectory() == null) {
            return ret;
        }
        File files[] = dir.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {

                ret.add(file.getAbsolutePath());

            }
        }
        return ret;
    }

    public static DownLoadUrlModel loadMapping() {
        String storedLoaded = getPreferences(AppGlobals.getApplication())
                .getString(WebCacheManager.LOADED_CACHE_KEY, null);
        DownLoadUrlModel ret = GsonUtils.fromJsonSafe(storedLoaded, DownLoadUrlModel.class);
        // Missing or unparsable stored text falls back to a new empty model.
        if (ret == null) {
            ret = new DownLoadUrlModel();
        }
        return ret;
    }

    /**
     * 重置URL与文件之间映射
     */
    public static void resetMapping() {
        SharedPreferences preferences = getPreferences(AppGlobals.getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        // Writes the JSON of an empty model instead of removing the key, so loadMapping afterwards
        // parses an empty record.
        DownLoadUrlModel model = new DownLoadUrlModel();
        String loaded = model.toJsonString();
        editor.putString(LOADED_CACHE_KEY, loaded);
        editor.apply();
    }

    /**
     * 保存URL与文件之间映射
     */
    public static void saveMapping(DownLoadUrlModel model) {
        SharedPreferences preferences = getPreferences(AppGlobals.getApplication());
        // 保存
        SharedPreferences.Editor editor = preferences.edit();
        String loaded = model.toJsonString();
        editor.putString(LOADED_CACHE_KEY, loaded);
        editor.apply();
    }


}
