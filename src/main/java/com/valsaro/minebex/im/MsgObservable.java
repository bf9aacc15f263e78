/*
 * Keyed registry of observers held in a ConcurrentHashMap. Adding with a null key or observer, or
 * removing with a null key, throws IllegalArgumentException before the map is touched.
 */
package com.valsaro.minebex.im;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于消息分发管理
 * <p>
 * 会抛出异常
 */

public abstract class MsgObservable<K> {
    private Map<K, BaseMsgObserver> observers = new ConcurrentHashMap<>();

    public BaseMsgObserver addObserver(K key, BaseMsgObserver observer) {
        if (key == null) {
            throw new IllegalArgumentException("The key is null.");
        } else if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        // Replaces any observer under the same key, and returns the one replaced or null.
        return observers.put(key, observer);
    }

    public BaseMsgObserver removeObserver(K key) {
        if (key == null) {
            throw new IllegalArgumentException("The key is null.");
        }
        return observers.remove(key);
    }

    /**
     * Takes a String whatever K is, so it finds an entry only when a stored key equals that
     * String.
     */
    public BaseMsgObserver getObserver(String key) {
        return observers.get(key);
    }

    public void clearObservers() {
        observers.clear();
    }

    protected boolean isObserverEmpty() {
        return observers.isEmpty();
    }

    /**
     * Returns the map itself, so changes made through it alter the registry directly.
     */
    public Map<K, BaseMsgObserver> getObservers() {
        return observers;
    }

}
