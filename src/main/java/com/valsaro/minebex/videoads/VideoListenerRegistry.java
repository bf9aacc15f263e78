/*
 * Keeps a process-wide map from callback id to VideoStatusListener, so later stages of an ad
 * playback can look up the caller's listener by id. play stores the listener under a new id and
 * hands both to VideoAdsLauncher.fetchAndPlay. The launcher then calls removeListener with that id
 * on each of its failure paths.
 */
package com.valsaro.minebex.videoads;

import android.app.Activity;

import com.valsaro.minebex.videoads.launcher.VideoAdsLauncher;
import com.valsaro.minebex.videoads.listener.VideoStatusListener;

import java.util.HashMap;

/**
 * VideoStatusListener注册中心
 */
public final class VideoListenerRegistry {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static VideoListenerRegistry instance;
    /**
     * Entries stay until removeListener is called with their id.
     */
    private HashMap<String, VideoStatusListener> listeners;

    public static VideoListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (VideoListenerRegistry.class) {
                if (instance == null) {
                    instance = new VideoListenerRegistry();
                }
            }
        }
        return instance;
    }

    private VideoListenerRegistry() {
        listeners = new HashMap<>();
    }

    /**
     * 播放广告
     *
     * @param activity 上下文
     * @param bizId    业务id
     * @param sceneId  广告位id
     * @param listener 回调
     */
    public void play(Activity activity, String bizId, String sceneId, VideoStatusListener listener) {
        // Delegates with a null extra.
        play(activity, bizId, sceneId, null, listener);
    }

    /**
     * 播放广告
     *
     * @param activity 上下文
     * @param bizId    业务id
     * @param sceneId  广告位id
     * @param extra    额外信息
     * @param listener 回调
     */
    public void play(final Activity activity, final String bizId, final String sceneId, final String extra, final VideoStatusListener listener) {
        // The id is the current System.nanoTime value as decimal text. The same id is used as the
        // map key and passed to the launcher, so later callbacks can find this listener.
        final String callbackId = String.valueOf(System.nanoTime());
        listeners.put(callbackId, listener);
        VideoAdsLauncher.fetchAndPlay(activity, bizId, sceneId, extra, callbackId, listener);
    }

    public VideoStatusListener getListener(String callbackId) {
        return listeners.get(callbackId);
    }

    public void removeListener(String callbackId) {
        listeners.remove(callbackId);
    }

}
