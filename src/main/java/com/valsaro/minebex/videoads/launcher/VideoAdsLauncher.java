/*
 * Drives one video ad playback. fetchAndPlay requests the ad config for a scene. prepareVideo
 * reuses a cached video file or downloads it into the external cache. startPlayer then opens
 * VideoAdsActivity with the ad data and the callback id. Each failure along the way reports an
 * error and onFinish(false) to the listener and removes its entry from VideoListenerRegistry. The
 * cache folder is shared across calls and is cleared as a whole once it grows past a byte limit.
 */
package com.valsaro.minebex.videoads.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.download.DownloadManager;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.videoads.VideoConstants;
import com.valsaro.minebex.videoads.VideoListenerRegistry;
import com.valsaro.minebex.videoads.listener.VideoStatusListener;
import com.valsaro.minebex.videoads.model.AdsInfo;
import com.valsaro.minebex.videoads.model.AdsModel;
import com.valsaro.minebex.videoads.request.GetVideoAdsInfoRequest;
import com.valsaro.minebex.videoads.widget.VideoAdsActivity;

import java.io.File;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class VideoAdsLauncher {

    /**
     * 100,000,000 bytes in decimal units; this is the 100M cap named in the prepareVideo comment.
     */
    private static final long MAX_CACHE_BYTES = 100 * 1000 * 1000; //单位byte

    public static void fetchAndPlay(final Activity activity, final String bizId, final String sceneId, final String extra,
                                    final String callbackId, final VideoStatusListener listener) {
        // The request carries only the scene id. bizId and extra are attached to the returned
        // AdsInfo instead.
        GetVideoAdsInfoRequest request = new GetVideoAdsInfoRequest();
        request.setSceneId(sceneId);
        request.setRequestListener(new ApiRequestListener<AdsModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(AdsModel adsModel) {
                // A reply is usable only if it is non-null, marked success and carries data;
                // anything else is reported as a config failure.
                if (adsModel != null && adsModel.success && adsModel.data != null) {
                    // Copying the caller's ids onto the model makes them travel with the AdsInfo
                    // parcel into the player screen.
                    adsModel.data.bizId = bizId;
                    adsModel.data.sceneId = sceneId;
                    adsModel.data.extra = extra;
                    prepareVideo(activity, adsModel.data, callbackId, listener);
                } else {
                    if (listener != null) {
                        listener.onError(VideoConstants.CONFIG_ERROR_MSG);
                        listener.onFinish(false);
                    }
                    // The entry is removed even when the listener is null, so the registry keeps
                    // no entry for a finished request.
                    VideoListenerRegistry.getInstance().removeListener(callbackId);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(VideoConstants.CONFIG_ERROR_MSG);
                    listener.onFinish(false);
                }
                VideoListenerRegistry.getInstance().removeListener(callbackId);
            }
        });
        ApiDispatcher.dispatch(request);
    }

    /**
     * 要播放的文件准备
     * 1.检查缓存，如果有则命中缓存直接播放
     * 2.如果缓存未命中，则检查缓存占用空间，如果视频缓存总大小超过100M则删除所有视频制品。
     * 3.然后下载最新的小视频到本地
     *
     * @param activity    上下文
     * @param adsInfo     广告信息
     * @param callbackId  回调id
     * @param adsListener 监听器
     */
    private static void prepareVideo(Activity activity, AdsInfo adsInfo, String callbackId, VideoStatusListener
            adsListener) {
        try {
            // Videos are kept in a video_ads folder under the app's external cache directory,
            // shared by every playback.
            File cacheDir = new File(AppGlobals.application.getExternalCacheDir(), "video_ads");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            //判断是否命中缓存
            File[] files = cacheDir.listFiles();
            // listFiles returns null if the folder cannot be listed. That case goes straight to
            // download, like an empty folder.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String fileName = f.getName();
                    // A cached file matches when its name equals the hash of the video URL. The
                    // same URL therefore always maps to the same file, and a match skips the
                    // network.
                    if (TextUtils.equals(fileName, cacheFileName(adsInfo.videoUrl))) {
                        adsInfo.filePath = f.getAbsolutePath();
                        startPlayer(activity, adsInfo, callbackId, adsListener);
                        return;
                    }
                }
                // Reached only on a cache miss. The size check runs before the new download. For
                // example, 120,000,000 bytes on disk clears every file first, while 90,000,000
                // bytes keeps them all, even if the new download then takes the total over the
                // cap.
                long totalSize = 0;
                for (File f : files) {
                    totalSize += f.length();
                }
                if (totalSize > MAX_CACHE_BYTES) {//如果超过100M，则删除所有视频
                    for (File f : files) {
                        f.delete();
                    }
                }
            }

            //没命中缓存，原地下载，等待回调后播放
            downloadVideo(activity, cacheDir, adsInfo, callbackId, adsListener);
        } catch (Exception e) {
            // Any exception thrown in the try, from the cache scan, from startPlayer on a hit or
            // from starting the download, is reported as a download error.
            e.printStackTrace();
            if (adsListener != null) {
                adsListener.onError(VideoConstants.DOWNLOAD_ERROR_MSG);
                adsListener.onFinish(false);
            }
            VideoListenerRegistry.getInstance().removeListener(callbackId);
        }
    }

    /**
     * 下载视频
     *
     * @param activity    上下文
     * @param dir         存储目录
     * @param adsInfo     广告信息
     * @param callbackId  回调id
     * @param adsListener 监听回调
     */
    private static void downloadVideo(final Activity activity, File dir, final AdsInfo adsInfo, final String callbackId, final VideoStatusListener
            adsListener) {
        // The download goes straight to the final hashed name. On failure the partial file is
        // deleted below, so a later call does not take it as a cache hit.
        final File saveFile = new File(dir, cacheFileName(adsInfo.videoUrl));
        DownloadManager manager = new DownloadManager();
        manager.download(adsInfo.videoUrl, saveFile.getAbsolutePath(), new DownloadManager.DownloadListener() {
            @Override
            public void onSuccess() {
                adsInfo.filePath = saveFile.getAbsolutePath();
                // filePath is set only after a successful download; the player screen gets it
                // through the parcelled AdsInfo.
                startPlayer(activity, adsInfo, callbackId, adsListener);
            }

            @Override
            public void onFailure() {
                if (adsListener != null) {
                    adsListener.onError(VideoConstants.DOWNLOAD_ERROR_MSG);
                    adsListener.onFinish(false);
                }
                saveFile.delete();
                VideoListenerRegistry.getInstance().removeListener(callbackId);
            }

            @Override
            public void onProgress(float v) {
            }
        });
    }

    /**
     * 开始播放
     *
     * @param activity    上下文
     * @param adsInfo     广告信息
     * @param callbackId  回调id
     * @param adsListener 回调
     */
    private static void startPlayer(Activity activity, AdsInfo adsInfo, String callbackId, VideoStatusListener adsListener) {
        // onStart fires before the activity check, so a null activity gives onStart, then
        // onPlayError, then onFinish(false).
        if (adsListener != null) {
            adsListener.onStart();
        }
        if (activity == null) {
            if (adsListener != null) {
                adsListener.onPlayError(VideoConstants.PLAY_ERROR_MSG);
                adsListener.onFinish(false);
            }
            VideoListenerRegistry.getInstance().removeListener(callbackId);
            return;
        }
        // widgetInfo is put under its own key as well as inside adsInfo, so the screen can read it
        // directly.
        Bundle args = new Bundle();
        args.putString("callbackId", callbackId);
        args.putParcelable("adsInfo", adsInfo);
        args.putParcelable("widgetInfo", adsInfo.widgetInfo);

        Intent intent = new Intent(activity, VideoAdsActivity.class);
        intent.putExtras(args);
        // The registry entry is not removed on this path; the callbackId extra is what later code
        // can use to reach the listener.
        activity.startActivity(intent);
    }

    private VideoAdsLauncher() {

    }

    private static String cacheFileName(String videoUrl) {
        // Names cache files by the SecurityUtils hash of the URL, so equal URLs share one file.
        return SecurityUtils.md5WithNative(videoUrl, false);
    }

    private static final String MARKET_URL_PREFIX = "market://details?id=";
    private static final String QQ_URL_PREFIX = "https://a.app.qq.com/o/simple.jsp?pkgname=";

    public static void openAppStore(Context ctx, String packageName) {

        if (ctx == null) {
            return;
        }
        try {
            // launch in AppMarket
            Uri uri = Uri.parse(MARKET_URL_PREFIX + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // in bad condition, launch in Browser
            try {
                Uri uri = Uri.parse(QQ_URL_PREFIX + packageName);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * DES加密后Base64编码，失败时返回原文
     */
    public static String encrypt(String plainText) {
        // Because the input is returned on any failure, a caller cannot tell from the result alone
        // whether the text was encrypted.
        String res = "";
        try {
            SecureRandom sr = new SecureRandom();
            // The key string comes from SecurityUtils.decrypt of an embedded value. DESKeySpec
            // uses only the first 8 bytes of its platform-default encoding.
            String keyStr = SecurityUtils.decrypt("UfAt479ZOMiALWd9L5bDyg==");
            DESKeySpec dks = new DESKeySpec(keyStr.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // key的长度不能够小于8位字节
            SecretKey key = keyFactory.generateSecret(dks);
            // A bare DES name lets the provider choose the default mode and padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            byte[] data = plainText.getBytes();
            // Base64.DEFAULT wraps long output and ends it with a newline, so the result can
            // contain newline characters.
            res = new String(Base64.encode(cipher.doFinal(data), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            res = plainText;
        }
        return res;
    }

}
