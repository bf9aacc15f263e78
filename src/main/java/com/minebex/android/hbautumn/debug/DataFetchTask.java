/*
 * Downloads a JSON document and routes it either to the template repository or to a listener. In
 * autosave mode the body is parsed as a JSON object, a string-valued css member is expanded into
 * an object, a single template is wrapped under templateKey, and the result is stored. Otherwise
 * the listener gets the parsed object or an error message. The debug polling service uses the
 * autosave form.
 */
package com.minebex.android.hbautumn.debug;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.minebex.android.hbautumn.template.AtmnTemplateRepository;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs url off the main thread. The result is the body text, or an empty string if the request
 * fails.
 */
public class DataFetchTask extends AsyncTask<String, Void, String> {
    private String url;
    private OnDataFetchListener listener;
    private boolean autoSave;
    private String templateKey;

    /**
     * Plain listener mode: autosave off and no template key.
     */
    public DataFetchTask(String url, OnDataFetchListener listener) {
        this(url, listener, false, null);
    }

    public DataFetchTask(String url, OnDataFetchListener listener, boolean autoSave, String templateKey) {
        this.url = url;
        this.listener = listener;
        this.autoSave = autoSave;
        this.templateKey = templateKey;
    }

    @Override
    public String doInBackground(String... voids) {
        BufferedInputStream in;

        StringBuilder buffer = new StringBuilder();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            conn.setAllowUserInteraction(false);
            conn.setRequestProperty("X-LC-Id", "YOUR_LEANCLOUD_APP_ID");
            conn.setRequestProperty("X-LC-Key", "YOUR_LEANCLOUD_APP_KEY");
            in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips line terminators, so lines are concatenated with no separator.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } catch (Exception e) {
            // Whatever was read before the failure is discarded, so a partial body is never returned.
            buffer.setLength(0);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return buffer.toString();
    }

    @Override
    public void onPostExecute(String result) {
        // An empty result in autosave mode is not saved and falls through to the listener branch
        // below.
        if (autoSave && !TextUtils.isEmpty(result)) {
            // Parse errors here, including a non-object root, are logged and nothing is saved.
            JsonObject template;
            try {
                JsonElement jsonElement = new JsonParser().parse(result);
                template = jsonElement.getAsJsonObject();

                // 针对css节点做特殊处理
                if (template.has("css") && template.get("css").isJsonPrimitive()) {
                    String cssPrimitive = template.get("css").getAsString();
                    JsonElement cssElement = new JsonParser().parse(cssPrimitive);
                    template.add("css", cssElement.getAsJsonObject());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // A primitive html member marks one template rather than a map of templates; with key
            // home, {"html":"...","css":{...}} becomes {"home":{"html":"...","css":{...}}}.
            // Without a key the template is dropped.
            if (template.has("html") && template.get("html").isJsonPrimitive()) {
                if (TextUtils.isEmpty(templateKey)) {
                    return;
                }
                JsonObject newTmpl = new JsonObject();
                newTmpl.add(templateKey, template);
                template = newTmpl;
            }

            // 使用调试模板
            AtmnTemplateRepository.getInstance().putTemplates(template);
            // Returning here means the listener is not called for a saved result.
            return;
        }

        if (listener != null) {
            if (TextUtils.isEmpty(result)) {
                listener.onError("请求失败");
            } else {
                try {
                    JsonElement jsonElement = new JsonParser().parse(result);
                    // A valid JSON array or primitive root makes getAsJsonObject throw, which is
                    // reported through onError with the exception message.
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    listener.onSuccess(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析异常: " + e.getMessage());
                }
            }
        }
    }


    public interface OnDataFetchListener {

        void onSuccess(JsonObject object);

        void onError(String msg);
    }
}
