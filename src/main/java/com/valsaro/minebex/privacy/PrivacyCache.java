/*
 * Stores the HTML privacy policy and user agreement in the app cache directory, and reads text
 * back from files or assets. Downloads run on AsyncTask's thread pool: the old file is deleted
 * first and the response body is then streamed to the same path, so a request that fails before
 * writing leaves no file rather than the previous copy. The read helpers join lines with no
 * separator. buildCommonParams serialises the app version, platform and app name to JSON.
 */
package com.valsaro.minebex.privacy;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.AppInfo;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

/**
 * 下载缓存HTML格式隐私政策和用户使用协议到本地缓存中
 */
public final class PrivacyCache {

    /* File name for the privacy policy cache. */
    private static final String PRIVACY_POLICY_CACHE_FILE = "privacy_policy_cache.html";
    /* File name for the user agreement cache. */

    private static final String USER_AGREEMENT_CACHE_FILE = "user_agreement_cache.html";

    private PrivacyCache() {
    }

    /** 下载隐私政策到本地缓存中 */
    public static void downloadPolicy(final String htmlUrl) {
        // The target is always the policy path in the cache directory, so each download replaces
        // the previous policy copy.
        downloadToFile(htmlUrl, getPolicyCachePath());
    }

    /** 下载用户协议到本地缓存中 */
    public static void downloadUserAgreement(String htmlUrl) {
        downloadToFile(htmlUrl, getAgreementCachePath());
    }

    /**
     * Download to file.
     * @param urlStr the url to download from.
     * @param filePath the file path to download to.
     */
    public  static void downloadToFile(final String urlStr, final String filePath) {
        //check if both urlStr and filePath are not empty
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        //Executes Asynchronous Task on thread pool executor
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                BufferedInputStream in = null;
                FileOutputStream fout = null;
                Response response = null;
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // Deleted before the request is made, so from here on readers find either
                        // no file or the new download; the result of delete is ignored.
                        file.delete();
                    }
                    // execute returns the Response directly, so the request blocks this pool
                    // thread, which is why the whole download sits in doInBackground.
                    response = NetClient.execute(
                        new NetRequest().type(NetRequest.RequestType.GET).url(urlStr));
                    // A non-2xx status, a missing body or a null stream skips writing and leaves
                    // no file at the path.
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().byteStream() != null) {
                        in = new BufferedInputStream(response.body().byteStream());
                        fout = new FileOutputStream(filePath);

                        // count is the number of bytes actually read, so a 2500-byte body is
                        // written as 1024, 1024 and then 452 bytes.
                        byte data[] = new byte[BUFFER_SIZE];
                        int count;
                        while ((count = in.read(data)) != -1) {
                            fout.write(data, 0, count);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(filePath).delete();
                }finally {
                    // Output is flushed and closed before input, and close failures are only
                    // logged; the task always returns null, so callers get no completion or
                    // success signal.
                    try {
                        if (fout != null) {
                            fout.flush();
                            fout.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Constant for buffer size.
    private static final int BUFFER_SIZE = 1024;

    // A constant tag defined to track dismiss crashes.
    public static final String DISMISS_CRASH_TAG = "TAG_PRIVACY_DIALOG_DISMISS_CRASH";

    /**
     * Returns the path of the privacy policy cache file.
     * @return privacy policy cache path.
     */
    public static String getPolicyCachePath() {
        // Built on every call from the application's cache directory, where the system may clear
        // files at any time.
        return AppGlobals.getApplication().getCacheDir().getAbsolutePath() + File.separator + PRIVACY_POLICY_CACHE_FILE;
    }

    public static String getAgreementCachePath() {
        return AppGlobals.getApplication().getCacheDir().getAbsolutePath() + File.separator + USER_AGREEMENT_CACHE_FILE;
    }

    /**
     * Reads asset text from file.
     * @param context the context to use.
     * @param assetFileName the asset file name.
     * @return the asset text.
     * @throws Exception if an error occurs.
     */
    public static String readAssetText(Context context, String assetFileName) throws Exception {
        // Declared as Object and cast where used, but it holds the asset InputStream.
        Object inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // 创建输入流
            inputStream = context.getResources().getAssets().open(assetFileName);
            // 将字节流转换为字符流
            inputStreamReader = new InputStreamReader((InputStream) inputStream);
            // 创建带缓冲的字符流
            bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // 读取文本内容
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so an asset holding
                // "a", a newline and "b" comes back as "ab".
                stringBuilder.append(line);
            }
            // An empty asset gives an empty string; a missing asset makes open throw, and the
            // exception reaches the caller.
            return stringBuilder.toString();
        } catch (Exception e) {
            // 处理异常
            throw e;
        } finally {
            // 关闭资源
            try {
                // Closes run reader, stream, then buffered reader; an exception from any close is
                // rethrown and skips the closes after it.
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    ((InputStream)inputStream).close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                // 处理关闭过程中的异常
                throw e;
            }
        }

    }
    /**
     * Reads the text contained in a file specified by the cacheFilePath parameter.
     * @param cacheFilePath the cache file path.
     * @return the text contained in the file.
     * @throws Exception if an error occurs.
     */
    public static String readFileText(String cacheFilePath) throws Exception {
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // 创建输入流
            inputStream = new FileInputStream(cacheFilePath);
            // 将字节流转换为字符流
            inputStreamReader = new InputStreamReader(inputStream);
            // 创建带缓冲的字符流
            bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            // 读取文本内容
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, as in readAssetText, so multi-line HTML
                // comes back as one line.
                stringBuilder.append(line);
            }
            // A missing file makes the FileInputStream constructor throw FileNotFoundException,
            // which propagates, so callers must handle the case where no download has finished.
            return stringBuilder.toString();
        } catch (Exception e) {
            // 处理异常
           throw e;
        } finally {
            // 关闭资源
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                // 处理关闭过程中的异常
               throw e;
            }
        }
    }


    /**
     * Builds the common parameters.
     * @return the common parameters as a JSON string.
     */
    public static String buildCommonParams() {
        // 创建一个存储通用参数的键值对对象
        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<>();
        // 添加应用版本号
        param.put("version", DeviceInfo.getVersionName(AppGlobals.getApplication()));
        // 添加平台信息
        param.put("platform", "Android");
        // 添加应用名称
        param.put("app_name", AppInfo.appName);
        // A fresh map is built on each call; ConcurrentHashMap throws from put on a null version
        // name or app name instead of storing it, and the key order in the JSON follows the map's
        // iteration order, not the order of insertion.
        return GsonUtils.toJson(param);
    }
}
