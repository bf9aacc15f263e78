/* Stand-in for the Autumn renderer's map converter (the renderer is neither in the repository nor served): an object's fields, as Gson names them, in a map. */
package support.engine.core.common.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MapConverter {

    public static Map<String, Object> toMap(Object obj) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(obj), new TypeToken<Map<String, Object>>() { }.getType());
    }
}
