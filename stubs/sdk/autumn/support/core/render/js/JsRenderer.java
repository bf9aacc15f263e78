/* Stand-in for the Autumn renderer's JS runtime (the renderer is neither in the repository nor served). It has no JS engine (the served one, Duktape, is native code that a JVM cannot load): template scripts do not run, so a click has no script to reach and an event renders no text. */
package autumn.support.core.render.js;

import android.content.Context;
import android.util.Log;

public class JsRenderer {
    private boolean released;

    public JsRenderer(Context context) {
    }

    public void onJsClick(String eventId, String data) {
        Log.d("JsRenderer", "click " + eventId + (released ? " after release" : "") + ": no script runs");
    }

    public Object renderEvent(String eventId) {
        return null;
    }

    public void release() {
        released = true;
    }
}
