/* Stand-in for the Autumn renderer's template disk cache (the renderer is neither in the repository nor served): templates kept by name in the app's preferences. */
package autumn.core.template.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class TemplateDiskCache {
    private static TemplateDiskCache instance;
    private final SharedPreferences prefs;

    private TemplateDiskCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("autumn_templates", Context.MODE_PRIVATE);
    }

    public static synchronized TemplateDiskCache getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateDiskCache(context);
        }
        return instance;
    }

    public JsonObject get(String name) {
        String json = prefs.getString(name, null);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    public Map<String, JsonObject> getAll() {
        Map<String, JsonObject> all = new HashMap<>();
        for (String name : prefs.getAll().keySet()) {
            all.put(name, get(name));
        }
        return all;
    }

    public void put(String name, JsonObject template) {
        prefs.edit().putString(name, template.toString()).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
