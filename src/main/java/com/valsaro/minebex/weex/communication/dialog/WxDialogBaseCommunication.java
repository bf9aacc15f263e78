/*
 * Stores listeners by page URL and event name for the bridges that pass data between Weex dialogs
 * and native code. A subclass must create mListenerMap in its constructor, and every method
 * returns early until it does. Each listener is stored under the key "url@event". A separate list
 * of registered URLs lets getMapKey match an incoming URL loosely before the exact key is built.
 */
package com.valsaro.minebex.weex.communication.dialog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * weex和native之间的通信包装基类
 */

public abstract class WxDialogBaseCommunication<T>{

    public static final String SPLIT = "@";

    /**
     * Created by subclasses. Keys have the form url + SPLIT + eventName, and a second add for the
     * same pair replaces the earlier listener.
     */
    HashMap<String, T> mListenerMap;
    /**
     * Registered URLs in insertion order, created on the first successful add. An entry is dropped
     * when the last listener for its URL is removed, and all are cleared by removeAllListener.
     */
    private List<String> mUrlList;

    /**
     * 添加Dialog回调监听事件
     *
     * @param weexUrl    weex的url
     * @param eventName 事件名称
     * @param listener  回调监听
     */
    public boolean addListener(String weexUrl, String eventName, T listener) {
        if (listener == null || mListenerMap == null
                || TextUtils.isEmpty(weexUrl) || TextUtils.isEmpty(eventName)) {
            return false;
        }
        if (mUrlList == null) {
            mUrlList = new ArrayList<>();
        }

        if (!mUrlList.contains(weexUrl)) {
            mUrlList.add(weexUrl);
        }
        mListenerMap.put(weexUrl + SPLIT + eventName, listener);
        return true;
    }

    /**
     * 移除Dialog回调监听事件
     * @param weexUrl    weex的url
     * @param eventName 事件名称
     */
    public void removeListener(String weexUrl, String eventName) {
        if (mListenerMap == null || mListenerMap.isEmpty()
                || TextUtils.isEmpty(weexUrl) || TextUtils.isEmpty(eventName)) {
            return;
        }
        if (mListenerMap.containsKey(weexUrl + SPLIT + eventName)) {
            try {
                mListenerMap.remove(weexUrl + SPLIT + eventName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean urlInUse = false;
            for (String key : mListenerMap.keySet()) {
                if (key.startsWith(weexUrl + SPLIT)) {
                    urlInUse = true;
                    break;
                }
            }
            if (!urlInUse && mUrlList != null) {
                mUrlList.remove(weexUrl);
            }
        }

    }

    /**
     * 移除所有url的所有监听事件
     */
    public void removeAllListener() {
        if (mListenerMap == null || mListenerMap.isEmpty()) {
            return;
        }
        mListenerMap.clear();
        mUrlList.clear();
    }

    /**
     * 查找url对应的键值
     *
     * @param weexUrl 当前weex的url
     * @return 匹配到的url，未找到时返回空串
     */
    public String getMapKey(String weexUrl) {
        String urlKey = "";
        if (TextUtils.isEmpty(weexUrl) || mUrlList == null || mUrlList.isEmpty()) {
            return urlKey;
        }

        // The first registered URL that equals weexUrl, contains it or is contained in it wins.
        // For example, a stored "a.html" matches "a.html?x=1".
        for (String item : mUrlList) {
            if (TextUtils.equals(item, weexUrl) || item.contains(weexUrl) || weexUrl.contains(item)) {
                urlKey = item;
                break;
            }
        }

        return urlKey;
    }
}
