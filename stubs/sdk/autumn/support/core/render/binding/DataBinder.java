/* Stand-in for the Autumn renderer's data binder (the renderer is neither in the repository nor served). It binds plainly: the template's html, filled with the data by Mustache (served), is shown as text in the root view; css and scripts are not applied. It takes the data updates that AtmnViewHolder forwards. */
package autumn.support.core.render.binding;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.view.IAutumnBaseView;
import com.minebex.android.hbautumn.view.IAutumnBaseViewGroup;
import com.minebex.android.hbautumn.view.IAutumnLifecycle;
import com.minebex.android.hbautumn.viewholder.IRefreshable;
import com.samskivert.mustache.Mustache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataBinder implements IRefreshable {
    private final Context context;
    private final JsonObject template;
    private ViewGroup root;
    private TextView text;

    public DataBinder(Context context, JsonObject template, AutumnEngine.OnJsClickListener clickListener, String jsKey) {
        this.context = context;
        this.template = template;
    }

    /** Takes the root view that a creator made for this binder. */
    public void attach(ViewGroup root) {
        this.root = root;
        text = new TextView(context);
        root.addView(text);
    }

    public void bind(JsonObject data) {
        if (root == null) {
            return;
        }
        String html = template != null && template.has("html") ? template.get("html").getAsString() : "";
        Map<?, ?> scope = new Gson().fromJson(data, Map.class);
        String filled = Mustache.compiler().defaultValue("").escapeHTML(false).compile(html).execute(scope);
        text.setText(Html.fromHtml(filled).toString().trim());
        if (root instanceof IAutumnBaseView) {
            ((IAutumnBaseView) root).bindData(data);
        }
        if (root instanceof IAutumnBaseViewGroup) {
            ((IAutumnBaseViewGroup) root).setOnLoaded(text);
        }
    }

    public List<WeakReference<View>> getLifecycleViews() {
        List<WeakReference<View>> views = new ArrayList<>();
        if (root instanceof IAutumnLifecycle) {
            views.add(new WeakReference<View>(root));
        }
        return views;
    }

    @Override
    public void onDataUpdated(JsonObject data, String cacheKey) {
        bind(data);
    }

    @Override
    public void onBitmapLoaded(String key, Bitmap bmp) {
    }

    @Override
    public void onStringUpdated(String key, String val) {
    }

    @Override
    public void onStringSet(String key, String val) {
    }
}
