/* Stand-in for the Autumn renderer's template list model (the renderer is neither in the repository nor served): an answer's templates, name to template. */
package autumn.core.template.data.model;

import com.google.gson.JsonObject;

public class TemplatesBean {
    public JsonObject templates;
}
