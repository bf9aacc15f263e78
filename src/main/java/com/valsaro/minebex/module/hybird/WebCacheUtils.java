/*
 * Keeps the hybrid web cache's records in one SharedPreferences file. These are the config
 * version, the downloaded packs keyed by request URL, and a regroup mapping from each cached URL
 * to its file name and version. saveLoadedPack fills both records after a download.
 * filterCachedPacks reads the pack record to skip packs already stored at the same version.
 * getCachedPath first lets resolveTimedUrl swap in any time-window redirect, then reads the
 * regroup mapping to build a file path under getCacheDir. The preferences handle and the parsed
 * mapping live in static fields until clearCache drops them.
 */
package com.valsaro.minebex.module.hybird;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minebex.log.Logger;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.utils.FileStorageUtils;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WebCacheUtils {
    public static final String PREFS_NAME = "hyybird_utils";

    public static final String CONFIG_VERSION_KEY = "web_cache_config_version";
    // 已下载好，缓存中的URL
    public static final String LOADED_CACHE_KEY = "web_cache_loaded1";
    // URL(映射) 版本、文件名 对应关系
    public static final String REGROUP_KEY = "web_cache_regroup";

    public static final String LOCAL_VERSION_LOG_KEY = "HybridCacheLocalVersion";
    public static final String UPDATED_LOG_KEY = "HybridCacheUpdated";
    public static final String PACKAGE_DOWNLOAD_FAILED_EVENT = "HybridCachePackageDownloadFailed";
    // 命中后读取文件失败
    public static final String READ_FAILED_EVENT = "HybridCacheReadFailed";
    //命中失败
    public static final String USE_FAILED_EVENT = "HybridCacheUseFailed";
    public static final String USE_SUCCEED_EVENT = "HybridCacheUseSucceed";
    public static final String HTTPS_FLAG_PARAM = "bbmp_https=1";
    public static final String HTTP_PREFIX = "http:";
    public static final String HTTPS_PREFIX = "https:";

    /**
     * Opened on the first getPreferences call and reused; only clearCache sets it back to null.
     */
    private static SharedPreferences preferences;
    /**
     * Parsed copy of the regroup JSON, loaded lazily by getRegroupMapping; writers change this
     * object first, so the stored text lags until saveLoadedPack writes it out.
     */
    private static JSONObject regroupMapping;

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // Mode 0 is Context.MODE_PRIVATE; only the context of the first call is used, later
            // ones are ignored.
            preferences = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return preferences;
    }

    public static String getMimeType(String url) {

        String extension = "";
        String mimeType = "";

        if (!TextUtils.isEmpty(url)) {
            //取#号之前
            int anchorIndex = url.lastIndexOf('#');
            // Index 0 is excluded, so a '#' at the very start is kept.
            if (anchorIndex > 0) {
                url = url.substring(0, anchorIndex);
            }

            //取？号之前
            int paramsIndex = url.lastIndexOf('?');
            if (paramsIndex > 0) {
                url = url.substring(0, paramsIndex);
            }

            //取/后面内容
            int slashIndex = url.lastIndexOf('/');
            if (slashIndex >= 0) {
                url = url.substring(slashIndex + 1);
            }
            // A segment with any character outside letters, digits, '_', '!', '.', '-', '(', ')'
            // and '%' gets no extension, so the result stays "".
            if (!url.isEmpty() && Pattern.matches("[a-zA-Z_0-9!\\.\\-\\(\\)\\%]+", url)) { //符合window文件格式
                int dotIndex = url.lastIndexOf('.');
                if (dotIndex >= 0) {
                    extension = url.substring(dotIndex + 1);
                }
            }

        }

        if (!TextUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * 保存本次的配置版本
     *
     * @param model
     */
    public synchronized static void saveConfigVersion(WebCacheModel model) {
        // A null model is ignored and nothing is written.
        if (model == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(AppGlobals.getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONFIG_VERSION_KEY, model.mVersion);
        // The version reaches the regroup mapping in memory only; it is stored the next time
        // saveLoadedPack writes REGROUP_KEY, which needs a pack with a non-empty mFilesMap.
        getRegroupMapping().put("version", model.mVersion); // regroup使用的是版本
        editor.apply();
    }

    /**
     * 保存下载完成的文件
     * web_cache_loaded,  URL -> 文件名
     *
     * @param pack
     */
    public synchronized static void saveLoadedPack(DownLoadDataModel pack) {
        // Records a finished download twice. Each URL in mFilesMap becomes a regroup entry
        // {"path": file name, "version": pack version}, overwriting any older entry for it. The
        // pack itself goes into the DownLoadUrlModel under its trimmed request URL, replacing an
        // earlier pack for that URL.
        if (pack == null || TextUtils.isEmpty(pack.mRequestUrl)) {
            return;
        }
        SharedPreferences preferences = getPreferences(AppGlobals.getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        // 开始映射
        String storedLoaded = preferences.getString(LOADED_CACHE_KEY, "");
        // 保存url -> path、version
        if (pack.mFilesMap != null && !pack.mFilesMap.isEmpty()) {
            for (Map.Entry<String, String> entry : pack.mFilesMap.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", entry.getValue());
                jsonObject.put("version", pack.mVersion);
                getRegroupMapping().put(entry.getKey(), jsonObject);
            }
            // The whole mapping is serialized, including the "version" entry set by
            // saveConfigVersion.
            String regroupStringData = getRegroupMapping().toJSONString();
            LogUtils.error("KEY_WEB_CACHE_REGROUP","保存 " + regroupStringData);
            editor.putString(REGROUP_KEY, regroupStringData);
        }
        DownLoadUrlModel model = GsonUtils.fromJsonSafe(storedLoaded, DownLoadUrlModel.class);

        // A missing or unparsable record starts a fresh model, which drops every previously
        // recorded pack.
        if (model == null || model.mDownPack == null) {
            model = new DownLoadUrlModel();
        }
        // Stored under the trimmed URL, while filterCachedPacks looks up mRequestUrl as given.
        model.mDownPack.put(pack.mRequestUrl.trim(), pack);
        String loaded = model.toJsonString();
        editor.putString(LOADED_CACHE_KEY, loaded);
        LogUtils.error("KEY_WEB_CACHE_LOADED","保存 " + loaded);
        editor.apply();
    }

    /**
     * 已下载好，缓存中的URL
     *
     * @return
     */
    public synchronized static JSONObject getRegroupMapping() {
        // Loads the regroup JSON on first use and returns the same object afterwards, so entries
        // put by callers change the shared mapping; empty stored text gives an empty object.
        if (regroupMapping == null) {
            String regroupString = getPreferences(AppGlobals.getApplication()).getString(REGROUP_KEY, "");
            if (!TextUtils.isEmpty(regroupString)) {
                regroupMapping = JSON.parseObject(regroupString);
            } else {
                regroupMapping = new JSONObject();
            }
        }
        return regroupMapping;
    }

    /**
     * Packs whose request URL is already recorded with an equal version are removed from
     * model.mDownloadPackList and returned. The model keeps only the packs still to download.
     * Returns null when the model or its list is null, and an empty list when nothing is recorded.
     */
    public static ArrayList<DownLoadDataModel> filterCachedPacks(WebCacheModel model) {
        if (model == null || model.mDownloadPackList == null) {
            return null;
        }
        ArrayList<DownLoadDataModel> ret = new ArrayList<>();
        String loadedCacheString = getPreferences(AppGlobals.getApplication()).getString(LOADED_CACHE_KEY, null);

        DownLoadUrlModel urlModel = GsonUtils.fromJsonSafe(loadedCacheString, DownLoadUrlModel.class);
        if (urlModel == null || urlModel.mDownPack == null) {
            return ret;
        }
        // An explicit Iterator allows removing entries while walking the list.
        for (Iterator ite = model.mDownloadPackList.iterator(); ite.hasNext(); ) {
            DownLoadDataModel pack = (DownLoadDataModel) ite.next();
            DownLoadDataModel cachedPack = urlModel.mDownPack.get(pack.mRequestUrl);
            // TextUtils.equals treats two null versions as equal, so such a pack counts as cached.
            if (cachedPack != null && TextUtils.equals(cachedPack.mVersion, pack.mVersion)) {
                LogUtils.error("hyybird_utils", pack.mRequestUrl + " 已存在，无需重新下载");
                ret.add(pack);
                ite.remove();//从model.mDownloadPackList移除已下载的内容
            }
        }
        return ret;
    }

    /**
     * 根据网页url命中缓存文件
     *
     * @param url
     * @return
     */
    public static String getCachedPath(String url) {
        try {

            if (!HBConfigManager.getInstance().isHybridCacheEnable()) {
                return null;
            }

            url = resolveTimedUrl(url);

            JSONObject object = getRegroupMapping().getJSONObject(url);
            if (object == null) {// 没有命中
                // 当为https请求时 切换为http再查找
                if (!url.startsWith("https")) {
                    return null;
                } else {
                    object = getRegroupMapping().getJSONObject(url.replace("https", "http"));
                    if (object == null) {
                        return null;
                    }
                }
            }

            String cacheDir = getCacheDir();
            String filePath = object.getString("path");
            // A mapping hit counts only if the file still exists; otherwise the miss is logged
            // under USE_FAILED_EVENT and null is returned.
            if (FileUtils.exists(cacheDir, filePath)) {
                LogUtils.error("hyybird_utils", "命中 " + url);
                Logger.tag(USE_SUCCEED_EVENT).info(url);
                return cacheDir + File.separator + filePath;
            } else {
                Logger.tag(USE_FAILED_EVENT).warn(url);
            }
        } catch (Exception e) {
            // Any exception, for example from a null url in resolveTimedUrl, is logged as
            // READ_FAILED_EVENT and treated as a miss.
            Logger.tag(READ_FAILED_EVENT).warn(url);
            return null;
        }
        return null;
    }

    /**
     * Strips the query and, for hosts listed in getRedirectEnableDomains, may substitute a
     * scheduled URL. The rules text is a JSON object keyed by the MD5 of the query-free URL. Each
     * value is an array of {"st","et","url"} windows in epoch milliseconds, and the first window
     * strictly enclosing the current time wins. Example: st=1000, et=2000 matches at 1500 but not
     * at 1000 or 2000.
     */
    private static String resolveTimedUrl(String url) {
        String[] split = url.split("\\?");
        String pureUrl = split[0];

        Uri uri = Uri.parse(split[0]);
        List<String> signs = HBConfigManager.getInstance().getRedirectEnableDomains();
        if (signs == null || signs.isEmpty() || !signs.contains(uri.getHost())) {
            return pureUrl;
        }

        String hashStr = getUrlHash(split[0]);

        String rules = HBConfigManager.getInstance().getPageUrlRedirect();
        if (TextUtils.isEmpty(rules)) {
            return pureUrl;
        }

        // A substring test on the raw text skips parsing when the hash appears nowhere in the
        // rules.
        if (rules.contains(hashStr)) {//如果包含当前的key
            JSONArray jsonArray = JSON.parseObject(rules).getJSONArray(hashStr);
            int len = jsonArray.size();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long current = System.currentTimeMillis();
                if (current > jsonObject.getLong("st") && current < jsonObject.getLong("et")) {
                    return jsonObject.getString("url");
                }
            }
        }
        return pureUrl;
    }

    /**
     * 缓存目录的绝对路径，无法创建时返回空串
     */
    public static String getCacheDir() {
        // Returns "" when the directory neither exists nor can be created.
        File dir = FileStorageUtils.getFileDir(AppGlobals.getApplication(), "webcache");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }


    /**
     * 获取URL的唯一标识
     *
     * @param spec 可能包含UrlParams
     * @return
     */
    public static String getUrlHash(String spec) {
        // Hashes the whole string, query included, so a query-free key needs the query stripped
        // first, as resolveTimedUrl does.
        return md5(spec);
    }

    /**
     * Renders the 16-byte MD5 digest as 32 lowercase hex digits. Each signed byte is shifted into
     * 0..255 and padded to two digits, so -1 gives "ff" and 10 gives "0a". Returns "" when MD5 is
     * unavailable; getBytes uses the platform default charset.
     */
    private static String md5(String sourceStr) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Clears every key in the preferences file, including the pack record WebCacheManager
        // keeps under the same file name and key. It then drops both static caches so later calls
        // reload from the now empty file, and deletes the webcache directory under the app's data
        // folder.
        SharedPreferences preferences = getPreferences(AppGlobals.getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        WebCacheUtils.preferences = null;
        WebCacheUtils.regroupMapping = null;
        FileUtils.deleteDirectory("/data/data/" + AppGlobals.getApplication().getPackageName() + "/webcache");
    }

    /**
     * 删除文件缓存
     */
    public static void deleteCacheFile(String fileName) {
        // The file name is resolved against the same fixed data-folder path that clearCache
        // deletes.
        FileUtils.deleteFile("/data/data/" + AppGlobals.getApplication().getPackageName() + "/webcache", fileName);
    }

    public static String toHttps(String seed) {
        if (!TextUtils.isEmpty(seed) && seed.contains(HTTPS_FLAG_PARAM) && seed.startsWith(HTTP_PREFIX)) {
            seed = seed.replace(HTTP_PREFIX, HTTPS_PREFIX);
        }
        return seed;
    }

    public static String getConfigVersion() {
        SharedPreferences preferences = getPreferences(AppGlobals.getApplication());
        // Returns "" when no version has been saved since the file was last cleared.
        return preferences.getString(CONFIG_VERSION_KEY, "");
    }

    @Deprecated
    public static String getLegacyVersion() {
        return "";
    }
}
