/*
 * Wipes both tiers of LocalStorage, the persistent preferences first and then the in-memory map,
 * and returns null.
 */
package com.calnerex.beidai.api;

import com.calnerex.beidai.storage.LocalStorage;
import com.valsaro.minebex.core.AbstractAction;

/**
 * 清除本地存储（持久化存储和内存存储）
 */
public class ClearStorageAction extends AbstractAction<Void> {

    @Override
    public Object action() {
        LocalStorage.getInstance().clear(true);
        LocalStorage.getInstance().clear(false);
        return null;
    }

}
