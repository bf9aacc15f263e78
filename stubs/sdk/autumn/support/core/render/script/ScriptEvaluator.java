/* Stand-in for the Autumn renderer's script evaluator (the renderer is neither in the repository nor served). It has no JS engine (the served one, Duktape, is native code that a JVM cannot load), so a script gives no value. */
package autumn.support.core.render.script;

import android.content.Context;

public class ScriptEvaluator {

    public static Object evaluate(Context context, String script) {
        return null;
    }
}
