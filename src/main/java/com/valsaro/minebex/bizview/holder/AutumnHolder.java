/*
 * Autumn card of a biz list (type_autumn): the card's template, named by the model, rendered with
 * the card's data by an AtmnViewGenerator into the holder's frame. The list hands in its engine
 * under "key_autumn_instance"; without one the generator builds its own. A rebind with data of the
 * same diff_type refreshes the card in place.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.viewholder.AtmnViewGenerator;
import com.valsaro.minebex.bizview.model.AutumnItemModel;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;

import java.util.Map;

public class AutumnHolder extends BaseBizHolder {

    public static final String KEY_AUTUMN_INSTANCE = "key_autumn_instance";

    private final FrameLayout container;
    private final AtmnViewGenerator viewGenerator;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, Map<String, Object> params) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AutumnEngine engine = params == null ? null : (AutumnEngine) params.get(KEY_AUTUMN_INSTANCE);
        return new AutumnHolder(container, new AtmnViewGenerator.Builder(context).setEngine(engine).build());
    }

    public AutumnHolder(FrameLayout itemView, AtmnViewGenerator viewGenerator) {
        super(itemView);
        container = itemView;
        this.viewGenerator = viewGenerator;
    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
        if (!(model instanceof BizModel) || ((BizModel) model).autumnModel == null) {
            return;
        }
        AutumnItemModel card = ((BizModel) model).autumnModel;
        viewGenerator.inflateView(container, true, card.data, card.mAdTemplateName);
    }
}
