/* Stand-in for the Autumn renderer's css resolver (the renderer is neither in the repository nor served). Template css is not resolved: views keep the sizes and colours they are created with. */
package autumn.support.core.render.style;

import android.view.View;

import com.google.gson.JsonObject;

public class StyleResolver {

    public static void apply(View view, JsonObject template) {
    }
}
