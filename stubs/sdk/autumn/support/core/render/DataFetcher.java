/* Stand-in for the Autumn renderer's data fetcher (the renderer is neither in the repository nor served). With no JS engine to run a template's data script, the page data is the request object itself as JSON, under the js key of its template. */
package autumn.support.core.render;

import android.content.Context;
import android.os.AsyncTask;

import autumn.support.core.render.js.JsRenderer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minebex.android.hbautumn.AutumnEngine;

import java.util.HashMap;

public class DataFetcher {

    public static <T> JsonObject fetch(String realUrl, T param, JsRenderer renderer, HashMap<String, Object> variables) {
        JsonElement tree = param instanceof JsonElement ? ((JsonElement) param).deepCopy() : new Gson().toJsonTree(param);
        if (!(tree instanceof JsonObject)) {
            return null;
        }
        JsonObject data = (JsonObject) tree;
        if (!data.has("js_key")) {
            data.addProperty("js_key", realUrl);
        }
        return data;
    }

    public static class DataLoadTask extends AsyncTask<Object, Void, JsonObject> {
        private final AutumnEngine.ILoadDataCallback callback;

        public DataLoadTask(Context context, AutumnEngine.ILoadDataCallback callback) {
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected JsonObject doInBackground(Object... args) {
            return fetch((String) args[0], args[1], (JsRenderer) args[2], (HashMap<String, Object>) args[3]);
        }

        @Override
        protected void onPostExecute(JsonObject data) {
            if (data != null) {
                callback.onSuccess(data);
            } else {
                callback.onFailure(null);
            }
        }
    }
}
