/*
 * Pairs one pooled object with a flag that ObjectPool sets when it lends the object and clears
 * when it is returned; the entry itself does no locking.
 */
package com.valsaro.minebex.netlibrary.statistics.utils;

public class PoolEntry<T> {
    /**
     * 对象池所持有的对象
     */
    private T object;
    /**
     * 对象池的对像是否正在被使用
     */
    private boolean inUse = false;

    public PoolEntry(T entry) {
        object = entry;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T entry) {
        object = entry;
    }

    public void setInUse(boolean inuse) {
        inUse = inuse;
    }

    public boolean isInUse() {
        return inUse;
    }
}
