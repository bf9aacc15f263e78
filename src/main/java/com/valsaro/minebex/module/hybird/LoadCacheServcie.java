/*
 * Keeps an on-device cache of hybrid web packages in step with a remote config. A static task,
 * built once, starts the service at intervals unless the app is asleep, and each start runs
 * ConfigFetchTask, which does a GET on the config URL and passes the body to applyConfigResult.
 * That method clears the cache when the package list is empty and returns early when the version
 * already matches. Otherwise it saves the new version, rebuilds the mapping and launches one
 * PackageDownloadTask per URL not already in flight. Each download goes to a temp dir, is unzipped
 * into the cache dir and decrements pendingDownloadCount; the service stops itself when that count
 * reaches zero or when memory runs low.
 */
package com.valsaro.minebex.module.hybird;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.minebex.common.analyse.Analyser;
import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.monitor.app.AppStateMonitor;
import com.valsaro.minebex.utils.ServiceStarter;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.TaskScheduler;
import com.valsaro.minebex.utils.ConditionChecks;
import com.valsaro.minebex.utils.FileStorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//升级哪些包
public class LoadCacheServcie extends Service {

    /**
     * Serves as the floor for the configured delay, and is also passed to TaskEntry next to that
     * delay.
     */
    private static final int REFRESH_INTERVAL_MS = 60000; // 1 min.
    private static final String TAG = "LoadCacheServcie";
    /**
     * Built once by buildCacheTask and reused, so repeated schedulePeriodicLoad calls hand the
     * scheduler the same entry.
     */
    private static TaskScheduler.TaskEntry sCacheTask;
    /**
     * URLs that have a PackageDownloadTask in flight; applyConfigResult checks this list so the
     * same URL is not fetched twice.
     */
    private List<String> downloadingUrls = new ArrayList<>();//正在下载的url
    /**
     * True from the start of a fetch until its onPostExecute, so onStartCommand does not launch a
     * second ConfigFetchTask in the meantime.
     */
    private boolean isConfigLoading = false;

    /**
     * Set by onTrimMemory and never cleared in this class; once it is set, this instance skips
     * fetches and launches no further downloads.
     */
    private boolean isMemoryLow = false;//内存不够用,正常下载或更新配置，应停止服务

    /**
     * Kept so that download error events can report which config version the failing package
     * belonged to.
     */
    private String latestVersion;//根据启动情况来判断配置表是否升级，供升级包上传到大数据

    /**
     * Raised once per launched download and lowered once per finished task, whether it succeeded
     * or not; zero means nothing is pending.
     */
    private int pendingDownloadCount;// 等待下载数

    public static void schedulePeriodicLoad(Context context) {
        // 定时检查H5缓存资源更新
        TaskScheduler.TaskEntry task = buildCacheTask(context);
        // buildCacheTask returns null when the configured interval is under one minute on the
        // first build, and then nothing is scheduled.
        if (task != null) {
            TaskScheduler.getInstance().schedule(task);
        }
    }

    private void onDownloadFinished() {
        // The guard keeps the count from going below zero; when it reaches zero the service stops
        // and a type 2 event reports the version held in the regroup mapping.
        if (pendingDownloadCount > 0) {
            pendingDownloadCount--;
        }

        if (pendingDownloadCount == 0) {
            stopSelf();

            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("type", 2);
            eventParams.put("version", WebCacheUtils.getRegroupMapping().getString("version"));
            Analyser.peekInstance().onEventWithParamsAndSource("perf_apd_conf", eventParams, "big_data_2");
        }
    }

    /**
     * Synchronized because it is called from PackageDownloadTask's background work.
     */
    private synchronized void removeDownloading(DownLoadDataModel pack) {
        downloadingUrls.remove(pack.mDownloadUrl);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info("ConfigManager", "Hybrid start Service");
        // A fetch starts only when none is running; below API 21 it also needs the load-cache
        // switch to be enabled, while from API 21 on that switch is ignored.
        if (!isConfigLoading && (Build.VERSION.SDK_INT >= 21 || !HBConfigManager.getInstance().isLoadCacheDisabled())) {//小于21可控关闭service
            LogUtils.debug(TAG, "LoadCacheServcie start success !");
            // A null intent, as on a sticky restart, or low memory skips the fetch; START_STICKY
            // asks the system to recreate the service if it is killed.
            if (intent != null && !isMemoryLow && HBConfigManager.getInstance().isHybridCacheEnable()) {
                new ConfigFetchTask().execute(HBConfigManager.getInstance().getHybridUrl());
            }
        }
        return START_STICKY;
    }

    private static TaskScheduler.TaskEntry buildCacheTask(final Context context) {
        if (sCacheTask == null) {
            String version = WebCacheUtils.getRegroupMapping().getString("version");
            if (!TextUtils.isEmpty(version)) {
                MineBexLogger.event("HybridCacheLocalVersion").info("local version: " + version);
            }

            // The repeat setting is in seconds: 30 gives 30000 ms, which is below the 60000 ms
            // floor, so no task is built and the still-null field is returned.
            int delayMs = HBConfigManager.getInstance().getHybridCacheRepeatInterval() * 1000;
            if (delayMs < REFRESH_INTERVAL_MS) {
                // Too short interval for scheduled task, ignore.
                return sCacheTask;
            }

            sCacheTask = new TaskScheduler.TaskEntry("request_h5_hybrid", new Runnable() {
                @Override
                public void run() {
                    // While the app is asleep the tick does nothing instead of starting the
                    // service.
                    if (AppStateMonitor.getInstance().isAsleep()) {
                        return;
                    }
                    Intent intent = new Intent(context, LoadCacheServcie.class);
                    ServiceStarter.start(context, intent);
                }
            }, delayMs, REFRESH_INTERVAL_MS, true, false);
        }

        return sCacheTask;
    }

    private void applyConfigResult(String result) {
        try {
            // A null model or an empty package list wipes the cached files and the mapping; an
            // equal version leaves everything untouched.
            WebCacheModel model = GsonUtils.fromJsonSafe(result, WebCacheModel.class);

            if (model == null || ConditionChecks.isEmpty(model.mDownloadPackList)) {//清理掉所有文件和mapping
                WebCacheManager.cleanStaleFiles();
                WebCacheManager.resetMapping();
                return;
            }

            if (TextUtils.equals(WebCacheUtils.getRegroupMapping().getString("version"), model.mVersion)) {
                // already latest;
                return;
            }

            if(isMemoryLow) {
                return;
            }
            MineBexLogger.event("HybridCacheUpdated").info("new version: " + model.mVersion);

            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("type", 1);
            eventParams.put("version", model.mVersion);
            latestVersion = model.mVersion;
            // A type 1 event marks that a new config version was found, before any package is
            // downloaded.
            Analyser.peekInstance().onEventWithParamsAndSource("perf_apd_conf", eventParams, "big_data_2");

            // prepare data stuff
            WebCacheUtils.saveConfigVersion(model);//配置表升级

            // After the version is saved, files outside the new list are removed and the
            // already-downloaded packs are collected. Only then is the mapping reset and refilled
            // with those packs, so it lists files that are already present, and each finished
            // download adds its own pack later.
            WebCacheManager.removeUnusedFiles(model.mDownloadPackList);// remove the unused file 删除无用的文件
            ArrayList<DownLoadDataModel> packsLoaded = WebCacheUtils.filterCachedPacks(model);//返回已下载的包
            WebCacheManager.resetMapping();// rebuild the mapping
            for (DownLoadDataModel pack : packsLoaded) {
                WebCacheUtils.saveLoadedPack(pack);
            }

            int size = model.mDownloadPackList.size();
            // start single tasks;
            for (int i = 0; i < size; i++) {
                // Packs with no URL, or whose URL is already downloading, are skipped. If the
                // low-memory flag is set partway through, the loop ends there and the later packs
                // are never started, while the count covers only the ones already launched.
                DownLoadDataModel pack = model.mDownloadPackList.get(i);

                // start this task;
                if (pack.mDownloadUrl == null || downloadingUrls.contains(pack.mDownloadUrl)) {
                    continue;
                }

                //内存不够用，停止下载
                if(isMemoryLow) {
                    return;
                }

                LogUtils.error("LoadCacheService", pack.mDownloadUrl + " 开始下载");
                downloadingUrls.add(pack.mDownloadUrl);
                new PackageDownloadTask().execute(pack);
                pendingDownloadCount++;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class ConfigFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Checked again on the worker thread; when the cache is disabled it is cleared, but
            // the config request below still runs.
            if (!HBConfigManager.getInstance().isHybridCacheEnable()) {
                WebCacheManager.cleanStaleFiles();
                WebCacheManager.resetMapping();
            }

            String response = null;
            HttpURLConnection httpURLConnection = null;
            URL url = null;
            InputStreamReader in = null;
            InputStream is = null;
            BufferedReader br = null;
            try {
                if (params == null || params.length == 0)
                    return response;
                // Set only after params is checked; an empty array returns null first, and
                // onPostExecute resets the flag either way.
                isConfigLoading = true;
                url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // 设置连接属性
                httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
                httpURLConnection.connect();
                // 获取返回的数据
                StringBuffer buffer = new StringBuffer();
                is = httpURLConnection.getInputStream();
                in = new InputStreamReader(is);
                br = new BufferedReader(in);
                String result = "";
                // readLine strips line breaks, so the joined body contains none.
                while ((result = br.readLine()) != null) {
                    buffer.append(result);
                }
                response = buffer.toString();
                // The config is applied on this background thread, so cleanup, the mapping rebuild
                // and download launches all happen before onPostExecute runs.
                applyConfigResult(response);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isConfigLoading = false;
            // If no downloads were launched the service stops here; otherwise the last
            // onDownloadFinished stops it.
            if (pendingDownloadCount == 0) {
                stopSelf();
            }
        }
    }

    private class PackageDownloadTask extends AsyncTask<DownLoadDataModel, Void, DownLoadDataModel> {

        @Override
        protected DownLoadDataModel doInBackground(DownLoadDataModel... params) {
            DownLoadDataModel pack = null;
            String tempFileName = null;
            try {
                pack = params[0];
                String downloadUrl = pack.mDownloadUrl;
                // For a URL ending in "/pkg.zip", tempFileName becomes "/loading_pkg.zip" and
                // packageName becomes "/pkg.zip", both keeping the leading slash. A URL with no
                // slash makes substring throw, and the catch below handles that as a failure.
                tempFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"), downloadUrl.lastIndexOf("/") + 1)
                        + "loading_" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                String packageName = downloadUrl.substring(downloadUrl.lastIndexOf("/"), downloadUrl.length());

                // If a file with this package name is already in the cache dir, the download and
                // unzip are skipped, and the pack is still recorded as loaded below.
                if (!FileUtils.exists(getCachePath(), packageName)) {
                    File packageFile = downloadPackage(downloadUrl, tempFileName);
                    // A null or missing file means the download failed; returning null skips
                    // saveLoadedPack, but onPostExecute still counts the task as finished.
                    if (packageFile == null || !packageFile.exists()) {
                        removeDownloading(pack);
                        return null;
                    }
                    unzipPackage(packageFile.getPath(), getCachePath());
                }
            } catch (Exception ex) {
                // On failure the URL is released so a later config pass can try it again, the
                // partial temp file is removed, and an error event carries both the config version
                // and the package version.
                removeDownloading(pack);
                deleteTempFile(tempFileName);
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("version", latestVersion);
                eventParams.put("package_version", pack.mVersion);
                Analyser.getInstance().onEventWithParamsAndSource("perf_apd_error", eventParams, "big_data_2");
                return null;
            }
            // On success, including the already-cached case, the URL is released, the temp zip is
            // deleted now that it is unpacked, and the pack is recorded in the mapping.
            removeDownloading(pack);
            deleteTempFile(tempFileName);
            WebCacheUtils.saveLoadedPack(pack);
            return pack;
        }

        @Override
        protected void onPostExecute(DownLoadDataModel pack) {
            super.onPostExecute(pack);
            onPackageDone(pack);
        }

        // called no matter this task is success;
        protected void onPackageDone(DownLoadDataModel pack) {
            onDownloadFinished();
        }
    }

    //当返回值为null时，表示下载失败
    protected File downloadPackage(String url, String loadingFileName) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        File file = null;
        int responseCode = 0;
        int nFileLength = 0;
        long nTotalFileSize = 0;

        String tempDown = getTempDir();
        File dirTemp = new File(tempDown);
        // loadingFileName starts with "/", so the joined path contains a double slash, which
        // java.io.File normalizes.
        file = new File(dirTemp.getAbsolutePath() + "/" + loadingFileName);

        // 看临时目录是否有同名文件
        if (file.exists()) {
            // A leftover temp file with the same name is deleted before the new download is
            // written.
            deleteTempFile(loadingFileName);
            file = new File(dirTemp.getAbsolutePath() + "/" + loadingFileName);
        }

        try {
            URL urlStr = new URL(url);
            conn = (HttpURLConnection) urlStr.openConnection();
            conn.setInstanceFollowRedirects(true);
            fos = new FileOutputStream(file);
            byte[] bytData = new byte[1024];

            int nRead = 0;
            InputStream inputStream = null;

            conn.connect();
            // 返回码为200，才是正确的
            responseCode = conn.getResponseCode();

            if (responseCode == 200) {
                // 获得文件总长度
                nFileLength = conn.getContentLength();
                inputStream = conn.getInputStream();
                // 下载进度计数
                int percent = 0;
                while (inputStream != null) {
                    nRead = inputStream.read(bytData);
                    // Reading stops at end of stream or once the byte count reaches the declared
                    // length; a length of -1, meaning unknown, turns off the second check.
                    if (nRead == -1 || (nFileLength >= 0 && nTotalFileSize >= nFileLength)) {
                        break;
                    }
                    fos.write(bytData, 0, nRead);
                    nTotalFileSize += nRead;
                    if (percent == 0 || (int) (100 * nTotalFileSize / nFileLength) - 1 > percent) {
                        percent++;
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                // Any response other than 200 deletes the temp file and yields null.
                deleteTempFile(loadingFileName);
                file = null;
            }
            conn.disconnect();
            fos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // 删除临时文件
            deleteTempFile(loadingFileName);
            MineBexLogger.event("HybridCachePackageDownloadFailed").report(url);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // 删除临时文件
            deleteTempFile(loadingFileName);
            MineBexLogger.event("HybridCachePackageDownloadFailed").report(url);
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // 未下载完整时删除临时文件
            if (nTotalFileSize < nFileLength) {
                deleteTempFile(loadingFileName);
            }
        }
        // A short body, such as 4000 of 5120 declared bytes, counts as a failure and returns null;
        // when the length is unknown (-1), any byte count passes.
        if (nTotalFileSize < nFileLength) {
            return null;
        } else {
            return file;
        }
    }

    private void deleteTempFile(String loadingFileName) {
        FileUtils.deleteFile(getTempDir(), loadingFileName);
    }

    /**
     * Returns the absolute path of the "temp" dir and creates it if absent; if mkdirs fails, an
     * empty string is returned instead.
     */
    private String getTempDir() {
        File model = FileStorageUtils.getFileDir(LoadCacheServcie.this, "temp");
        if (!model.exists()) {
            if (!model.mkdirs()) {

            } else {
                return model.getAbsolutePath();
            }
            return "";
        }
        return model.getAbsolutePath();
    }

    public String getCachePath() {
        return WebCacheUtils.getCacheDir();
    }

    private void unzipPackage(String zipFileString, String outPathString) throws IOException {
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            zipFile = new ZipFile(zipFileString);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry;
                try {
                    entry = entries.nextElement();
                    if (entry == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                String entryName = entry.getName();
                // Entries whose names contain "../" are skipped and not extracted.
                if (entryName.contains("../")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // 对压缩文件里面的文件夹要做特殊的处理
                    String name = entryName.substring(0, entryName.length() - 1);
                    // Directory entry names end in "/", which is trimmed, so "js/" becomes
                    // "<out>/js".
                    File folder = new File(outPathString + File.separator + name);
                    folder.mkdirs();
                } else {
                    // A file whose name before the first dot is exactly "package", such as
                    // "package.json" at the root, is opened but not written out. "js/package.json"
                    // splits to "js/package" and is copied, and every other file is copied in 1 KB
                    // chunks.
                    String[] subfileName = entryName.split("\\.");
                    LogUtils.error("LoadCacheService", "解压文件" + entryName);
                    in = zipFile.getInputStream(entry);
                    if (subfileName == null || subfileName.length <= 0 || !TextUtils.equals(subfileName[0], "package")) {
                        File outFile = new File(outPathString + File.separator + entryName);
                        // If no earlier directory entry created this file's parent folder,
                        // createNewFile throws and the whole unzip is aborted.
                        outFile.createNewFile();
                        out = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                        out.close();
                    }
                    in.close();
                }
            }
            zipFile.close();

        } catch (Exception ex) {
            // Rethrown so that PackageDownloadTask's catch records the failure; the finally block
            // still closes every open stream.
            throw ex;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.debug(TAG, "onTrimMemory level : " + level);
        // Every trim callback sets the low-memory flag, but only these three levels stop the
        // service at once. At other levels running downloads carry on, while the flag blocks new
        // fetches and new downloads.
        isMemoryLow = true;
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_MODERATE || level == TRIM_MEMORY_UI_HIDDEN) {
            stopSelf();
        }
    }
}
