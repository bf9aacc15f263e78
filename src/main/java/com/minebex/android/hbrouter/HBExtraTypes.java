/*
 * Per-route extra settings. transfer renames URL query keys to the extra names the target reads
 * (query key -> extra key); null keeps the keys as they are.
 */
package com.minebex.android.hbrouter;

import java.util.Map;

public class HBExtraTypes {
    private Map<String, String> transfer;

    public Map<String, String> getTransfer() {
        return transfer;
    }

    public void setTransfer(Map<String, String> transfer) {
        this.transfer = transfer;
    }

    public String transfer(String key) {
        if (transfer != null && transfer.containsKey(key)) {
            return transfer.get(key);
        }
        return key;
    }
}
