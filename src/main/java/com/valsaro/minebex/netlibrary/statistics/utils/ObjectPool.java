/*
 * Keeps a reusable set of objects, each wrapped in a PoolEntry whose in-use flag marks it as lent
 * out. getFreeObj hands out the first entry not in use and grows the pool in batches when all are
 * taken. setObjFree clears the flag again by matching the returned object by identity. The entry
 * list is built lazily by init, dropped by release and rebuilt on the next request, and subclasses
 * supply each entry through createPoolOjb.
 */
package com.valsaro.minebex.netlibrary.statistics.utils;

import com.valsaro.minebex.netlibrary.utils.LogUtil;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ObjectPool<T> {

    private static final int DEFAULT_OBJ_NUM = 10;
    private static final int MAX_OBJ_NUM = 30;
    private static final int INCREASE_OBJ_NUM = 5;
    private Vector<PoolEntry<T>> poolObjects = null;
    /**
     * Counts objects currently lent out: findFreeObj raises it, setObjFree lowers it, and here it
     * is read only for logging.
     */
    AtomicInteger workingSize = new AtomicInteger(0);

    /**
     * 创建对象池实例
     */
    public synchronized void init() {
        // A second call keeps the existing entries, so init changes nothing until release has run.
        if (poolObjects != null) {
            return;
        }
        poolObjects = new Vector<PoolEntry<T>>(DEFAULT_OBJ_NUM);
        for (int i = 0; i < DEFAULT_OBJ_NUM; i++) {
            poolObjects.addElement(createPoolOjb());
        }
    }

    public synchronized T getFreeObj() {
        T object = findFreeObj();
        if (object == null) {
            // Growth adds at most one batch, so the second search finds an entry unless the pool
            // had already stopped growing, and then null goes back to the caller.
            increasePoolObj();
            object = findFreeObj();
        }
        return object;
    }

    /**
     * 扩充对象池,对象数量不能超过最大范围
     */
    private void increasePoolObj() {
        if (poolObjects == null) {
            return;
        }

        int size = poolObjects.size();
        // The limit is checked once before a batch of five is added: from 10 the pool grows to 15,
        // 20, 25 and 30, and then stops.
        if (size < MAX_OBJ_NUM) {
            for (int i = 0; i < INCREASE_OBJ_NUM; i++) {
                poolObjects.addElement(createPoolOjb());
            }
        }
    }

    private T findFreeObj() {
        // Rebuilds the list after release; the caller already holds this pool's lock, and init
        // reenters it.
        if (poolObjects == null) {
            init();
        }
        T object = null;
        PoolEntry<T> entry = null;
        Enumeration<PoolEntry<T>> elements = poolObjects.elements();
        while (elements.hasMoreElements()) {
            entry = elements.nextElement();
            if (entry.isInUse()) {
                continue;
            } else {
                entry.setInUse(true);
                object = entry.getObject();
                /**
                 * 发现空闲对象后，将inUse设置为true表示正在使用
                 */
                workingSize.incrementAndGet();
                LogUtil.log("SEventListener", " findFreeObj ----------- working size = " + workingSize.get());
                break;
            }
        }
        return object;
    }

    public synchronized void setObjFree(T object) {
        if (poolObjects == null) {
            return;
        }
        PoolEntry<T> entry = null;
        Enumeration<PoolEntry<T>> elements = poolObjects.elements();
        while (elements.hasMoreElements()) {
            entry = elements.nextElement();
            // The comparison is by identity, so an equal but distinct object frees nothing, and an
            // object not in the pool is ignored.
            if (object == entry.getObject()) {
                entry.setInUse(false);
                /**
                 * 归还对象时，将inUse设置为false表示归还
                 */
                workingSize.decrementAndGet();
                LogUtil.log("SEventListener", " setObjFree ----------- working size = " + workingSize.get());
                break;
            }
        }
    }

    public synchronized void release() {
        if (poolObjects == null) {
            return;
        }
        poolObjects.clear();
        poolObjects = null;
    }

    public abstract PoolEntry<T> createPoolOjb();
}
