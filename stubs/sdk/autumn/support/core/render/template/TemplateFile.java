/* Stand-in for the Autumn renderer's parsed template (the renderer is neither in the repository nor served). content holds the template's html, css and js as one object, the form the renderer's binder and style resolver take. */
package autumn.support.core.render.template;

import com.google.gson.JsonObject;

public class TemplateFile {
    public final JsonObject content = new JsonObject();

    public TemplateFile(String html, JsonObject css, String js) {
        content.addProperty("html", html);
        content.add("css", css);
        content.addProperty("js", js);
    }
}
