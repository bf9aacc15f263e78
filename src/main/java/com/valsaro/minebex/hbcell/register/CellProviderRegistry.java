/*
 * Keeps keys and providers in two parallel lists so one index serves as both a key's position and
 * its view type; getProviderForKey returns null for an unknown key.
 */
package com.valsaro.minebex.hbcell.register;

import java.util.ArrayList;
import java.util.List;

/**
 * 用 key 建立对应 CellProvider 的映射，key 的下标即 viewType
 */
public class CellProviderRegistry {
    public List<String> keys = new ArrayList<>();
    public List<HBCellProvider> providers = new ArrayList<>();

    public void put(String key, HBCellProvider cellProvider) {
        if (!keys.contains(key)) {
            keys.add(key);
            providers.add(cellProvider);
        } else {
            // Re-putting a key swaps only the provider: after put a, b, a, key a keeps index 0.
            int position = keys.indexOf(key);
            providers.set(position, cellProvider);
        }
    }

    public int indexOfKey(String key) {
        return keys.indexOf(key);
    }

    public HBCellProvider getProvider(int viewType) {
        return providers.get(viewType);
    }

    public HBCellProvider getProviderForKey(String keyTypeFragment) {
        int index = indexOfKey(keyTypeFragment);
        if (index < 0) {
            return null;
        }
        return getProvider(index);
    }
}
