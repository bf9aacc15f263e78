/* Stand-in for the Autumn renderer's view creator factory (the renderer is neither in the repository nor served). Every template gets the same plain creator: an AtmnYogaLayout root whose content the DataBinder fills. */
package autumn.support.core.render.creator.factory;

import android.view.View;
import android.view.ViewGroup;

import autumn.support.core.render.binding.DataBinder;

import com.google.gson.JsonObject;
import com.minebex.android.hbautumn.creator.IViewCreator;
import com.minebex.android.hbautumn.view.AtmnYogaLayout;
import com.minebex.android.hbautumn.view.IAutumnBaseView;

public class ViewCreatorFactory {
    private static final ViewCreatorFactory INSTANCE = new ViewCreatorFactory();

    private static final IViewCreator<AtmnYogaLayout> ROOT_CREATOR = new IViewCreator<AtmnYogaLayout>() {
        @Override
        public View createView(ViewGroup parent, JsonObject style, DataBinder vc) {
            AtmnYogaLayout root = new AtmnYogaLayout(parent.getContext());
            vc.attach(root);
            return root;
        }

        @Override
        public void bindData(AtmnYogaLayout view, JsonObject data, JsonObject style) {
            ((IAutumnBaseView) view).bindData(data);
        }
    };

    public static ViewCreatorFactory getInstance() {
        return INSTANCE;
    }

    public IViewCreator getCreator(JsonObject data) {
        return ROOT_CREATOR;
    }
}
