/*
 * Asks an update server whether a newer version exists and decides how to act on the answer. init
 * stores one process-wide instance; update() and forceUpdate() set the force flag in
 * HBUpdateConfig and run updateInternal, which posts a JSON request on a background thread, parses
 * the JSON reply with Gson and passes it to handleSuccess on the main thread. handleSuccess
 * validates the reply and picks a status; onUpdateReturn then shows a dialog activity, starts a
 * download through HBDownloadAgent, installs an already-downloaded APK, or does nothing, and
 * reports the status to the UpdateListener if one is set. Downloaded files are named by the
 * response MD5 inside UpdateUtils.getDownloadDir, and downloadedFile and startInstall both build
 * that same path.
 */
package com.valsaro.android.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsaro.android.update.model.UpdateRequest;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeltaUtils;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.android.update.util.DownloadFileProvider;
import com.valsaro.android.update.util.NetUtils;
import com.valsaro.android.update.util.UIUtils;
import com.valsaro.android.update.util.UpdateUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HBUpdateAgent {
    private final static String TAG = "HBUpdateAgent";

    /**
     * Null until init is called, so getInstance returns null before then.
     */
    private static HBUpdateAgent sUpdateAgent;
    private final Context mContext;
    private UpdateListener mUpdateListener = null;
    private DownloadListener mDownloadListener = null;
    /**
     * The most recent download agent, replaced on each startDownload; onUpdateReturn asks it
     * whether a download is still running.
     */
    private HBDownloadAgent agent;
    private boolean mSilentInstallWithoutDialog = false;

    private HBUpdateAgent(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sUpdateAgent = new HBUpdateAgent(context);
    }

    public static HBUpdateAgent getInstance() {
        return sUpdateAgent;
    }

    /**
     * The force flag is set before the request, and handleSuccess reads it, so the result stays
     * forced even when the server's force field is not 1.
     */
    public void forceUpdate() {
        HBUpdateConfig.setUpdateForce(true);
        updateInternal();
    }

    /**
     * 设置默认值为false
     * 强制更新时开启这个配置则不弹出窗口:
     * 已下载完成则直接安装,否则直接开始下载
     * 不开启这个配置,则弹出强制更新窗口
     */
    public void setSilentInstallWithoutDialog(boolean mSilentInstallWithoutDialog) {
        this.mSilentInstallWithoutDialog = mSilentInstallWithoutDialog;
    }

    /**
     * @see #update()
     * @deprecated Please use {@link #update()} method.
     */
    @Deprecated
    public void silentUpdate() {
        update();
    }

    /**
     * Clears the force flag so an earlier forceUpdate does not carry over; handleSuccess may still
     * set it again from the reply.
     */
    public void update() {
        HBUpdateConfig.setUpdateForce(false);
        updateInternal();
    }

    public void setUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Status 11 opens the must-update dialog and status 0 runs the branches below; any other
     * status (1, 3, -1, 10) only reaches the listener. ui is null for statuses 3 and -1.
     */
    private void onUpdateReturn(int status, UpdateResponse ui) {
        try {
            if (status == 11) {//强制更新
                // check file is exit; if exits startInstall
                boolean isDownloaded = downloadedFile(ui) != null;
                // The must-update dialog gets an empty subtitle and a fixed exit label in place of
                // the server's cancel text.
                ui.update_sub_title = "";
                ui.cancel_desc = "退出应用";
                showMustUpdateDialog(ui, isDownloaded);
            } else if (status == 0) {
                // check file is exit; if exits startInstall
                boolean isDownloaded = downloadedFile(ui) != null;
                // Silent mode with no verified file on Wi-Fi downloads with no UI at all; this
                // branch does not record a show time.
                if (HBUpdateConfig.isUpdateSilent() && !isDownloaded && NetUtils.isWifiAvailable(mContext)) {
                    getInstance().startDownload(ui);
                } else if (agent != null && agent.isDownloading()) {
                    Log.i(TAG, "Is updating now.");
                    Toast.makeText(mContext, R.string.update_is_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    // The show time is stored per version_code and read back by handleSuccess on
                    // later checks to decide on status 10.
                    HBUpdateConfig.saveShowTime(mContext, ui.version_code, System.currentTimeMillis());
                    // Forced updates in no-dialog mode install a verified file at once, or
                    // otherwise start downloading it.
                    if (mSilentInstallWithoutDialog && HBUpdateConfig.isUpdateForce()) {
                        if (isDownloaded) {
                            getInstance().startInstall(ui);
                        } else {
                            getInstance().startDownload(ui);
                        }
                    } else {
                        showUpdateDialog(ui, isDownloaded);
                    }
                }
            }
        } catch (Throwable t) {
            // A failure while opening UI is only logged; the listener below is still called with
            // the same status.
            Log.e(TAG, "Fail to create update dialog box.", t);
        }
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateReturned(status, ui);
        }
    }

    private void updateInternal() {
        // Runs on THREAD_POOL_EXECUTOR so the request does not wait behind other serial
        // AsyncTasks; the network work stays off the main thread and the parsed result comes back
        // on it in onPostExecute.
        new AsyncTask<Void, Void, UpdateResponse>() {
            @Override
            protected UpdateResponse doInBackground(Void... voids) {
                // 构造请求
                UpdateRequest updateRequest = buildUpdateRequest();
                if (DeviceConfig.isDebug()) {
                    Log.d(TAG, "request: " + updateRequest.toString());
                }
                // postData
                InputStream is = null;
                BufferedReader br = null;
                HttpURLConnection conn = null;

                String result = null;
                try {
                    String urlStr = HBUpdateConfig.getUpdateUrl();
                    if (HBUpdateConfig.isHttpsSupport()) {
                        urlStr = urlStr.replace("http://", "https://");
                    }
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.connect();//开始连接
                    // 发送param
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // The body is the request JSON encoded as UTF-8, matching the headers set
                    // above.
                    dos.write(updateRequest.toJsonString().getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                    is = conn.getInputStream();
                    // 直接读取返回内容
                    br = new BufferedReader(new InputStreamReader(is));
                    String readerLine;
                    StringBuffer response = new StringBuffer("");
                    // readLine strips line breaks, so the reply lines are joined with no separator
                    // before parsing.
                    while ((readerLine = br.readLine()) != null) {
                        response.append(readerLine);
                    }
                    result = response.toString();
                    conn.disconnect();//关闭连接
                } catch (Exception e) {
                    // Any network or I/O failure leaves result null, which the parse below turns
                    // into a null response.
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Gson gson = new Gson();
                UpdateResponse ui = null;
                try {
                    // Gson returns null for a null input, and a malformed reply throws and is
                    // caught, so both end as status 3.
                    ui = gson.fromJson(result, UpdateResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ui;
            }

            @Override
            protected void onPostExecute(UpdateResponse ui) {
                super.onPostExecute(ui);
                if (ui == null) {
                    if (DeviceConfig.isDebug()) {
                        Log.d(TAG, "Update failed: ");
                    }
                    // No parsable reply: status 3 is reported without a response object.
                    onUpdateReturn(3, null);
                } else {
                    if (DeviceConfig.isDebug()) {
                        Log.d(TAG, "Update success: " + ui);
                    }
                    // 不更新
                    if (ui.update == -1) {
                        // update == -1 is reported as status -1 before any validation, again
                        // without the response.
                        onUpdateReturn(-1, null);
                        return;
                    }
                    // 更新
                    handleSuccess(ui);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * do/while(false) lets each branch set status and break out to the single onUpdateReturn call.
     * Example: minVersionCode 120 with installed version 100 gives status 11, force on and silent
     * off.
     */
    private void handleSuccess(UpdateResponse ui) {
        int status;
        do {
            // An invalid reply, or an update value other than 1, gives status 1.
            if (!verify(ui) || ui.update != 1) {
                status = 1;
                break;
            }
            // The market-download setting is stored only for replies that pass this check.
            HBUpdateConfig.setDisableMarketDownload(ui.disable_market_download);
            // 强制:必须更新
            if (ui.minVersionCode > DeviceConfig.getAppVersionCode(mContext)) {
                status = 11;
                HBUpdateConfig.setUpdateForce(true);
                HBUpdateConfig.setUpdateSilent(false);
                break;
            } else {
                // 强制:服务器返回强制状态
                if (ui.force == 1 || HBUpdateConfig.isUpdateForce()) {
                    HBUpdateConfig.setUpdateForce(true);
                    HBUpdateConfig.setUpdateSilent(false);
                    status = 0;
                    break;
                } else {
                    // 是否已经显示过
                    long showTime = HBUpdateConfig.getShowTime(mContext, ui.version_code);
                    if (ui.autodownload == 1) {
                        HBUpdateConfig.setUpdateSilent(true);
                    }

                    // Status 10 is chosen when the update was shown before and either its time is
                    // Long.MAX_VALUE or UIUtils.isOneDay holds while silent mode is off. Example:
                    // shown earlier with autodownload 0 and silent off gives 10; with autodownload
                    // 1 silent turns on, the one-day test no longer counts, and status is 0.
                    if (showTime != 0L && (showTime == Long.MAX_VALUE || (UIUtils.isOneDay(showTime) && !HBUpdateConfig.isUpdateSilent()))) {
                        status = 10;
                        break;
                    }
                }

                status = 0;
            }
        } while (false);
        onUpdateReturn(status, ui);
    }

    /**
     * Requires md5, md5_4k and path; when delta is true the three patch fields are required too.
     * Example: delta true with an empty patch_path returns false.
     */
    private boolean verify(UpdateResponse ui) {
        if (ui == null)
            return false;
        // 没有升级文件信息
        if (TextUtils.isEmpty(ui.md5) || TextUtils.isEmpty(ui.md5_4k) || TextUtils.isEmpty(ui.path))
            return false;
        // 确保版本信息正确
        boolean result = !(ui.delta && (TextUtils.isEmpty(ui.patch_md5)
                || TextUtils.isEmpty(ui.patch_md5_4k)
                || TextUtils.isEmpty(ui.patch_path)));
        return result;
    }

    private void showUpdateDialog(UpdateResponse ui, boolean isDownloaded) {
        Intent intent = new Intent(mContext, UpdateDialogActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("response", ui);
        args.putBoolean("isDownloaded", isDownloaded);
        // force : 强制更新
        args.putBoolean("force", HBUpdateConfig.isUpdateForce());
        intent.putExtras(args);
        // NEW_TASK is needed because mContext need not be an Activity; CLEAR_TOP reuses an
        // existing dialog activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    private void showMustUpdateDialog(UpdateResponse ui, boolean isDownloaded) {
        Intent intent = new Intent(mContext, UpdateDialogActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("response", ui);
        args.putBoolean("isDownloaded", isDownloaded);
        // 必须更新
        args.putBoolean("force", HBUpdateConfig.isUpdateForce());
        // 是否需要强制更新
        args.putBoolean("must_update", true);
        intent.putExtras(args);
        // CLEAR_TASK finishes every activity in the target task before the must-update dialog
        // starts, so nothing is left beneath it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Returns the file only when it exists and its MD5 matches the reply's md5, ignoring case;
     * otherwise null. The one-element array is passed in and its contents are not read here.
     */
    private File downloadedFile(UpdateResponse ui) {
        String fileName;
        fileName = ui.md5 + ".apk";

        File file = null;
        File parent = UpdateUtils.getDownloadDir(mContext, new boolean[1]);
        file = new File(parent, fileName);
        if (file.exists() && ui.md5.equalsIgnoreCase(UpdateUtils.getFileMD5(file)))
            return file;
        return null;
    }

    /**
     * Each call builds a new agent with the app label as title and the listener current at that
     * moment; listeners set later do not reach this agent.
     */
    public void startDownload(UpdateResponse ui) {
        agent = new HBDownloadAgent(mContext, DeviceConfig.getApplicationLabel(mContext), ui);
        agent.setDownloadListener(mDownloadListener);
        agent.start();
    }

    public void startInstall(UpdateResponse ui) {
        // get content uri
        String fileName;
        fileName = ui.md5 + ".apk";

        File downloadFile;
        File parent = UpdateUtils.getDownloadDir(mContext, new boolean[1]);
        downloadFile = new File(parent, fileName);

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (android.os.Build.VERSION.SDK_INT > 23) {
            uri = DownloadFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".download_file_provider", downloadFile);
        } else {
            uri = Uri.fromFile(downloadFile);
        }

        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // check if valid apk file
        PackageManager pm = mContext.getPackageManager();
        // Every activity that can open the APK is granted read and write access to the URI; if
        // none exists, nothing starts and no error is reported.
        List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveinfoList != null && resolveinfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resolveinfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            mContext.startActivity(install);
        }
    }

    /**
     * 应用宝升级
     */
    public void updateFromYyb(boolean isDownloaded, UpdateResponse response) {
        // Without a context nothing can be launched, so the call does nothing.
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // A URI configured in HBUpdateConfig takes precedence; otherwise one is built from the
        // package name and the configured via value.
        String tmastUriStr = !TextUtils.isEmpty(HBUpdateConfig.getmTmastUri())
                ? HBUpdateConfig.getmTmastUri() : String.format("tmast://download?pname=%1$s&via=%2$s&oplist=1;2", mContext.getPackageName(), HBUpdateConfig.getmYybVia());
        intent.setData(Uri.parse(tmastUriStr));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (DeviceConfig.isDebug()) {
                Log.d("UpdateDialogActivity", "请确保已安装应用宝:" + e.getMessage());
            }
            if (isDownloaded) {
                startInstall(response);
            } else {
                startDownload(response);
            }
        }
    }

    public void ignoreUpdate(UpdateResponse response) {
        // Stores the reply's md5 through HBUpdateConfig; nothing in this class reads it back.
        HBUpdateConfig.saveIgnoreMd5(mContext, response.md5);
    }

    private UpdateRequest buildUpdateRequest() {
        // Device and app details come from DeviceConfig; delta reports the same
        // DeltaUtils.isReady() check that HBDownloadAgent applies before it requests a delta
        // download.
        UpdateRequest request = new UpdateRequest();

        request.version_code = DeviceConfig.getAppVersionCode(mContext);
        request.package_name = DeviceConfig.getPackageName(mContext);
        request.channel = DeviceConfig.getChannel(mContext);
        request.udid = DeviceConfig.getUdid();
        request.model = DeviceConfig.getModel(mContext);
        request.model_version = DeviceConfig.getOS(mContext);
        request.network = DeviceConfig.getNetType(mContext);
        request.delta = DeltaUtils.isReady();
        request.brand = DeviceConfig.getBrand();

        return request;
    }
}
