/*
 * Gathers distinct nz_id values from event data maps and renders them as a JSON array of objects,
 * each holding one id. clear empties the set for the next batch.
 */
package com.minebex.common.analyse;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 收集 nz_id，并以 JSON 数组形式输出
 */
public class NzIdCollector {
    private static final String NZ_ID_KEY = "nz_id";

    private static volatile NzIdCollector instance;

    /**
     * The HashSet drops duplicates and gives no stable order in the output.
     */
    private Set<String> nzIds;

    public NzIdCollector() {
        nzIds = new HashSet<>();
    }

    public static NzIdCollector getInstance() {
        if (instance == null) {
            synchronized (NzIdCollector.class) {
                if (instance == null) {
                    instance = new NzIdCollector();
                }
            }
        }
        return instance;
    }

    public String buildIdsJson() {
        if (nzIds.isEmpty()) {
            return null;
        }
        List<JsonObject> items = new ArrayList<>();
        for (String id : nzIds) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", id);
            items.add(jsonObject);
        }
        // Example: ids a and b give [{"id":"a"}, {"id":"b"}] in either order, joined by
        // List.toString.
        return items.isEmpty() ? null : items.toString();
    }

    public void clear() {
        nzIds.clear();
    }

    public void collectId(Map<String, Object> data) {
        if (data != null) {
            String nzId = null;
            Object value = data.get(NZ_ID_KEY);
            // Only Gson JsonElement values are read; a plain String under nz_id is ignored, and
            // empty ids are not stored.
            if (value instanceof JsonElement) {
                nzId = ((JsonElement) value).getAsString();
            }
            if (!TextUtils.isEmpty(nzId)) {
                // 保存有效的 nz_id
                nzIds.add(nzId);
            }
        }
    }
}
