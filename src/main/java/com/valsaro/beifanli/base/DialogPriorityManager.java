/*
 * Shows dialogs one at a time in position order. begin sets how many callbacks to expect, and
 * registerCallback stores each one by position. Registering the last position starts the chain at
 * position 0. Each dialog calls requestNext to move on, and moving past the end resets everything.
 */
package com.valsaro.beifanli.base;

import android.util.SparseArray;

/**
 * 弹窗优先级控制
 */
public class DialogPriorityManager {

    private SparseArray<RequestDialogCallBack> callbacks;

    private int currentIndex = -1;

    private int totalCount = 0;

    private static DialogPriorityManager instance;

    private DialogPriorityManager() {
        callbacks = new SparseArray<>();
    }

    public static DialogPriorityManager getInstance() {
        if (instance == null) {
            synchronized (DialogPriorityManager.class) {
                if (instance == null) {
                    instance = new DialogPriorityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始执行
     *
     * @param totalCount 回调的个数
     */
    public void begin(int totalCount) {
        reset();
        this.totalCount = totalCount;
    }

    /**
     * 注册回调
     */
    public void registerCallback(RequestDialogCallBack callBack, int position) {
        // Ignored until begin has set a positive count.
        if (totalCount <= 0 || callbacks == null) {
            return;
        }
        callbacks.put(position, callBack);
        // Example: after begin(3), registering 0, 1 and then 2 starts the chain on the third call,
        // because 2 + 1 == 3.
        if (position + 1 == totalCount) {
            currentIndex = -1;
            requestNext();
        }
    }

    /**
     * 调用下一个
     */
    public void requestNext() {
        // currentIndex counts up to size()-1 while get looks up by key, so positions are expected
        // to run 0 to n-1.
        if (callbacks != null && currentIndex < callbacks.size() - 1) {
            currentIndex += 1;
            if (callbacks.get(currentIndex) != null) {
                callbacks.get(currentIndex).request();
            }
        } else {
            reset();
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        callbacks = new SparseArray<>();
        currentIndex = -1;
        totalCount = 0;
    }


    public interface RequestDialogCallBack {
        void request();
    }
}
