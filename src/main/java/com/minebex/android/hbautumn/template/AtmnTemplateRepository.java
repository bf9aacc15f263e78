/*
 * Serves parsed templates from three tiers: a static in-memory map capped at 30 entries, a disk
 * cache, and JSON files in the app assets. Lookups try memory, then disk, then assets, and a hit
 * in a lower tier is parsed into a TemplateFile and stored in memory. loadTemplates and
 * putTemplates write to both memory and disk. init must run first to attach the disk cache and the
 * context that getTemplate(String) uses.
 */
package com.minebex.android.hbautumn.template;

import android.content.Context;
import android.text.TextUtils;

import autumn.core.template.data.cache.AssetUtils;
import autumn.core.template.data.cache.TemplateDiskCache;
import autumn.support.core.render.template.TemplateFile;
import autumn.core.template.data.model.TemplatesBean;

import com.minebex.android.hbrouter.util.JsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.JsonTreeReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 模板处理、缓存类
 */
public class AtmnTemplateRepository {

    /**
     * Null until init runs; every use checks for null and then skips the disk tier.
     */
    private TemplateDiskCache diskCache;
    private Context context;
    /**
     * 模板缓存
     */
    private static LinkedHashMap<String, TemplateFile> templateCache = new LinkedHashMap<String, TemplateFile>() {
        // Runs after each put: once the map holds more than cacheLimit entries, the entry inserted
        // earliest is dropped, so the 31st insertion evicts the first one, and reading an entry
        // does not move it.
        @Override
        public boolean removeEldestEntry(Map.Entry<String, TemplateFile> eldest) {
            return size() > cacheLimit;
        }
    };
    /**
     * A compile-time constant, so the override above sees 30 even though it is declared after the
     * map.
     */
    private static final int cacheLimit = 30;

    /**
     * The JVM creates instance when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    public static class RepositoryHolder {
        private static AtmnTemplateRepository instance = new AtmnTemplateRepository();

        private RepositoryHolder() {
        }

        public static AtmnTemplateRepository getInstance() {
            return instance;
        }
    }

    public static AtmnTemplateRepository getInstance() {
        return RepositoryHolder.getInstance();
    }

    public void init(Context context) {
        diskCache = TemplateDiskCache.getInstance(context);
        this.context = context;
    }

    /**
     * Assets are untouched, so asset templates can still be listed and loaded after clearing.
     */
    public void clear() {
        templateCache.clear();
        if (diskCache != null) {
            diskCache.clear();
        }
    }


    /**
     * Merges names from all tiers into a set, so duplicates collapse and order is undefined. Only
     * root-level asset files count, and only if their text contains both html and css, e.g.
     * card.json gives card. An IOException returns the names gathered so far.
     */
    public String[] listTemplateNames(Context context) {
        Set<String> keySet = new HashSet<>();
        if (!templateCache.isEmpty()) {
            for (Map.Entry<String, TemplateFile> entry : templateCache.entrySet()) {
                keySet.add(entry.getKey());
            }
        }
        // disk cache
        Map<String, JsonObject> diskKeys = diskCache != null ? diskCache.getAll() : null;
        if (diskKeys != null && !diskKeys.isEmpty()) {
            for (Map.Entry<String, JsonObject> entry : diskKeys.entrySet()) {
                keySet.add(entry.getKey());
            }
        }
        // assets cache
        try {
            String[] assets = context.getApplicationContext().getAssets().list("");
            if (assets != null && assets.length > 0) {
                for (String file : assets) {
                    if (file.endsWith(".json")) {
                        String content = AssetUtils.readString(context, file);
                        if (content.contains("html") && content.contains("css")) {
                            keySet.add(file.substring(0, file.length() - ".json".length()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return keySet.toArray(new String[keySet.size()]);
    }

    public TemplateFile getTemplate(Context context, String templateName) {
        return loadTemplate(context, templateName, null);
    }


    /**
     * Returns the first hit from memory, disk, then assets, else null. The asset file defaults to
     * templateName plus .json when assetFileName is null or empty, yet the result is cached under
     * templateName. Hits are never written back to disk.
     */
    public TemplateFile loadTemplate(Context context, String templateName, String assetFileName) {
        TemplateFile templateFile;
        if (templateCache.containsKey(templateName)) {
            templateFile = templateCache.get(templateName);
            return templateFile;
        }

        JsonObject template;
        // disk cache
        if (diskCache != null) {
            template = diskCache.get(templateName);
            if (template != null) {
                templateFile = parseTemplate(template);
                templateCache.put(templateName, templateFile);
                return templateFile;
            }
        }
        // assets cache
        template = AssetUtils.readJson(context, TextUtils.isEmpty(assetFileName) ? (templateName + ".json") : assetFileName);
        if (template != null) {
            templateFile = parseTemplate(template);
            templateCache.put(templateName, templateFile);
            return templateFile;
        }
        return null;
    }


    /**
     * 根据模板名取TemplateFile
     *
     * @param templateName 模板名
     */
    public TemplateFile getTemplate(String templateName) {
        return loadTemplate(context, templateName, null);
    }

    /**
     * Needs an html string and a css object; js defaults to an empty string unless it is a JSON
     * primitive. Any failure returns an empty TemplateFile, which callers cache like a real one.
     */
    private TemplateFile parseTemplate(JsonObject template) {
        try {
            String html = template.get("html").getAsString();
            JsonObject css = template.get("css").getAsJsonObject();
            String js = "";
            if (template.has("js") && template.get("js").isJsonPrimitive()) {
                js = template.get("js").getAsString();
            }
            return new TemplateFile(html, css, js);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new TemplateFile("", new JsonObject(), "");
    }


    /**
     * Input without a templates member is ignored; exceptions are printed and swallowed.
     */
    public void loadTemplates(JsonElement rawData) {
        if (rawData == null || !rawData.isJsonObject()) {
            return;
        }
        JsonObject dataJSONObject = (JsonObject) rawData;
        if (!dataJSONObject.has("templates")) {
            return;
        }
        try {
            TemplatesBean bean = JsonUtil.fromJson(new JsonTreeReader(rawData), TemplatesBean.class);
            if (bean != null) {
                JsonObject templates = bean.templates;
                if (templates != null) {
                    putTemplates(templates);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将模板内容解析、缓存到内存和磁盘
     */
    public void putTemplates(JsonObject templatesObj) {
        if (templatesObj == null) {
            return;
        }
        try {
            // A value that is not an object throws, which ends the loop but keeps the entries
            // stored before it. Memory gets the parsed file and disk gets the raw JSON, replacing
            // any entry under the same key.
            for (Map.Entry<String, JsonElement> e : templatesObj.entrySet()) {
                String key = e.getKey();
                JsonObject template = e.getValue().getAsJsonObject();
                templateCache.put(key, parseTemplate(template));
                if (diskCache != null) {
                    diskCache.put(e.getKey(), template);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
