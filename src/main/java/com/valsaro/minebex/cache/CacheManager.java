/*
 * Caches text under string keys as .json files in the app's external files area, and keeps
 * optional expiry times in the SharedPreferences file named "cache". put writes the expiry record
 * first and then the file. get compares the stored expiry, in seconds since the epoch, with the
 * current time. It reads the file while that time has not passed or when no expiry is stored, and
 * it can delete both records once the time has passed. readFromFile ignores expiry entirely.
 * getCacheFileName links the two stores, because its result is both the preference key and the
 * file name, so every method must derive names through it.
 */
package com.valsaro.minebex.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.GsonUtils;

import java.io.File;
import java.io.StringReader;
import java.util.Set;

public class CacheManager {

    // 缓存文件后缀
    public static String fileSuffix = ".json";

    public static void clear(Context context) {
        clear(context, false);
    }

    public static void clear(Context context, boolean clearFile) {
        clear(context, clearFile, null);
    }

    /**
     * 清空缓存的过期时间记录；clearFile为true时，异步删除缓存目录中不在whiteSet内的缓存文件
     */
    public static void clear(Context context, boolean clearFile, Set<String> whiteSet) {

        // Dropping every expiry record leaves every key without an expiry, which get reads as
        // -1, no expiry; the data files remain unless clearFile is set.
        context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().clear().apply();

        if (clearFile) {
            String dir = getCacheDirPath(context);
            // File deletion runs on an AsyncTask, so it may still be in progress when clear
            // returns.
            if (dir != null) new ClearFilesTask(dir, whiteSet).execute();
        }
    }

    /**
     * Background job that holds the directory and whitelist for a single deleteCacheFiles run; its
     * Integer result is always 0.
     */
    private static class ClearFilesTask extends AsyncTask<Void, Void, Integer> {
        String dir;
        Set<String> whiteSet;

        public ClearFilesTask(String dir, Set<String> whiteSet) {
            this.dir = dir;
            this.whiteSet = whiteSet;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            deleteCacheFiles(dir, whiteSet);
            return 0;
        }
    }

    /**
     * Deletes regular files directly inside dirPath whose names end in fileSuffix, skipping names
     * listed in whiteSet. Subdirectories and other files are left alone, and a null whiteSet
     * deletes every matching file.
     */
    private static void deleteCacheFiles(String dirPath, Set<String> whiteSet) {
        File file = new File(dirPath);
        if (!file.exists() || !file.isDirectory())
            return;
        String[] files = file.list();
        // File.list returns null when the directory cannot be read, in which case there is nothing
        // to delete.
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            // Each entry is wrapped separately so that one failing file does not stop the rest of
            // the loop.
            try {
                String tmpPath = "";
                // Avoids a doubled separator when dirPath already ends with one.
                if (dirPath.endsWith(File.separator))
                    tmpPath = dirPath + files[i];
                else
                    tmpPath = dirPath + File.separator + files[i];

                File entryFile = new File(tmpPath);

                // whiteSet is matched against the bare file name, e.g. "home.json", not against
                // the full path.
                if (entryFile.isFile() && tmpPath.endsWith(fileSuffix)
                        && (whiteSet == null || !whiteSet.contains(files[i]))) {
                    entryFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String get(Context context, String key) {
        return get(context, key, true);
    }

    /**
     * 获取缓存
     */
    public static String get(Context context, String key, boolean delIfExpired) {
        // Only an expiry time strictly later than now makes an entry readable. Example: put with
        // expire 60 at 1000 s stores 1060; get at 1059 reads the file, while get at 1060 treats
        // the entry as expired.
        SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        String fileKey = getCacheFileName(key);
        // -1 means no record. That is the state of every key written with expire 0, which has no
        // expiry, so get reads those keys like unexpired ones.
        long expire = preferences.getLong(fileKey, -1);

        //有缓存并已经有过期时间则，在过期时间前都有效
        if (expire == -1 || expire > System.currentTimeMillis() / 1000) {
            String pathDir = getCacheDirPath(context);
            try {
                // Gives null if the file is gone even though the record is still valid, because
                // readFile returns null for a missing file.
                return FileUtils.readFile(pathDir, fileKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // A record that has passed is removed together with its file when delIfExpired is
            // true.
            if (expire != -1 && delIfExpired) {
                remove(context, key);
            }
            return null;
        }
    }

    /**
     * 直接从sd卡读取缓存数据，无论缓存是否过期
     */
    public static String readFromFile(Context context, String key) {
        String fileName = getCacheFileName(key);
        String pathDir = getCacheDirPath(context);
        // Guards against an empty name or directory path; a missing file still gives null because
        // readFile returns null.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(pathDir)) {
            try {
                return FileUtils.readFile(pathDir, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取缓存的数据的过期时间
     */
    public static long getExpireTime(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        String fileKey = getCacheFileName(key);
        // Seconds since the epoch, or -1 when no expiry was stored for this key.
        return preferences.getLong(fileKey, -1);
    }

    /**
     * 获取model
     */
    public static <T extends MineBexBaseModel> T getModel(Context context, String key, Class<T> clazz) {
        return parseModel(context, key, clazz);
    }

    public static <T extends MineBexBaseModel> T parseModel(Context context, String key, Class<T> clazz) {
        try {
            // get already applies expiry, so an expired or missing entry gives null here. The
            // StringReader then throws on that null, and the catch turns it into a null result.
            String jsonString = get(context, key);
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            // Lenient mode lets the reader accept JSON that strict parsing would reject.
            reader.setLenient(true);
            return (T) GsonUtils.fromJsonReader(reader, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void put(Context context, String key, MineBexBaseModel model) {
        // Uses the model's own toJsonString with an expire of 0, which means no expiry record is
        // written.
        put(context, key, model.toJsonString(), 0);
    }

    /**
     * 混合数据存储
     */
    public static void put(Context context, String key, Object model, long expire) {
        // Base models serialize themselves through toJsonString; anything else goes through
        // GsonUtils.toJson.
        if (model instanceof MineBexBaseModel) {
            put(context, key, ((MineBexBaseModel) model).toJsonString(), expire);
        } else {
            put(context, key, GsonUtils.toJson(model), expire);
        }
    }

    public static void put(Context context, String key, String value) {
        put(context, key, value, 0);
    }

    /**
     * 缓存数据
     *
     * @param expire（如果传0,则代表不加过期时间，如果需要加的话，单位为秒）
     */
    public static void put(Context context, String key, String value, long expire) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("cache",
                    Context.MODE_PRIVATE).edit();
            String fileKey = getCacheFileName(key);
            // With expire 0 no record is written, and any earlier record for this key stays in
            // place. Otherwise the stored value is the current time in seconds plus expire.
            if (expire != 0) {
                editor.putLong(fileKey, System.currentTimeMillis() / 1000 + expire).apply();
            }

            // The expiry record is applied before the file is written, and the boolean result of
            // writeFile is not checked.
            String pathDir = getCacheDirPath(context);
            FileUtils.writeFile(value, pathDir, fileKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String fileKey = getCacheFileName(key);
        // Only touches the preferences when a record exists; the file is checked separately, so
        // either half is cleaned up on its own.
        if (sp.contains(fileKey)) {
            editor.remove(fileKey).apply();
        }
        String pathDir = getCacheDirPath(context);
        if (FileUtils.exists(pathDir, fileKey)) {
            // Uses the same directory + separator + name layout that FileUtils uses to write the
            // file.
            File file = new File(pathDir + File.separator + fileKey);
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCacheDirPath(Context context) {
        // getCacheDir tries to create the directory on every call, so callers can write into the
        // returned path directly.
        File dir = getCacheDir(context.getPackageName(), "Caches");
        return dir == null ? null : dir.getAbsolutePath();
    }

    private static File getCacheDir(String bundleId, String folder) {
        // A blank package name yields null instead of a directory.
        if (bundleId == null || bundleId.trim().equals("")) {
            return null;
        }
        final Context app = AppGlobals.getApplication();
        // getExternalFilesDir(null) returns null when shared storage is not available.
        final File externalStorage = app.getExternalFilesDir(null);
        if (externalStorage == null) return null;

        String sType = (folder == null) ? "" : folder;
        // Nests Android/data/<package>/files/Caches beneath the app's external files directory.
        File dir = new File(externalStorage.getAbsolutePath() + File.separator
                + "Android" + File.separator + "data" + File.separator
                + bundleId + File.separator + "files" + File.separator
                + sType);
        try {
            // A failed mkdirs is only logged; the File is returned whether or not the directory
            // now exists.
            FileUtils.ensureDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    public static String getCacheFileName(String key) {
        // The mapped key plus fileSuffix serves both as the preference key for the expiry and as
        // the file name.
        return CacheKeys.getKey(key) + fileSuffix;
    }
}
