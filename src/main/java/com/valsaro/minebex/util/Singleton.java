/*
 * Lazily creates one T per holder through the subclass's create(), locking on the holder so that
 * concurrent callers share a single instance.
 */
package com.valsaro.minebex.util;

/**
 * @desc: 单例基类
 */
public abstract class Singleton<T> {
    private T instance;

    public boolean hasInstance(){
        return instance !=null;
    }

    protected abstract T create();

    public final T getInstance() {
        synchronized (this) {
            if (instance == null) {
                instance = create();
            }
            return instance;
        }
    }


}
