/*
 * Holds one process-wide GlobalTypePool that maps each ItemCell class to the IRecyclerVHFactory
 * building its RecyclerView holder. The pool is created lazily on the first getInstance call,
 * under a lock on the provider class.
 */
package com.valsaro.minebex.hbhotplugui.global;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewholder.IRecyclerVHFactory;

import java.util.HashMap;
import java.util.Map;

public class GlobalTypePoolProvider {

    private static GlobalTypePool instance;

    public static GlobalTypePool getInstance() {
        if (instance == null) {
            synchronized (GlobalTypePoolProvider.class) {
                if (instance == null) {
                    instance = new GlobalTypePoolImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Registrations go into a plain HashMap, so registering the same cell class again replaces its
     * factory.
     */
    private static class GlobalTypePoolImpl implements GlobalTypePool {

        private Map<Class<? extends ItemCell>, IRecyclerVHFactory> factories;

        GlobalTypePoolImpl() {
            factories = new HashMap<>();
        }

        @Override
        public void register(Class<? extends ItemCell> itemCellClass, IRecyclerVHFactory vhFactory) {
            factories.put(itemCellClass, vhFactory);
        }

        @Override
        public Map<Class<? extends ItemCell>, IRecyclerVHFactory> getFactories() {
            // Returns the live map itself, so later registrations also appear in a map obtained
            // earlier.
            return factories;
        }
    }
}
