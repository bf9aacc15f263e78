/*
 * Holds one scene id and a static map from that id to its tag string, filled when the class loads.
 */
package com.valsaro.beifanli.home.util;

import androidx.collection.SparseArrayCompat;

public class SceneTagRegistry {

    public static final int SCENE_ID = 103;

    public static final SparseArrayCompat<String> SCENE_TAGS = new SparseArrayCompat<>();

    static {
        SCENE_TAGS.put(103, "beidian_103s");
    }

}
