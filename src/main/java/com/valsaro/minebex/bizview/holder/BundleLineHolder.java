/*
 * Divider between bundles of a biz list (type_bundle_line): a line in the LineModel's colour and
 * height; without a model the layout's line stays. BizViewHelper also gives it to unknown types.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.model.LineModel;
import com.valsaro.minebex.utils.CommonUtils;

public class BundleLineHolder extends BaseBizHolder {

    private final View bundleLine;
    private final Drawable defaultBackground;
    private final int defaultHeight;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hotplugui_default_bundle_divider_line_view, parent, false);
        return new BundleLineHolder(view);
    }

    public BundleLineHolder(View itemView) {
        super(itemView);
        bundleLine = itemView.findViewById(R.id.bundle_line);
        defaultBackground = bundleLine.getBackground();
        defaultHeight = bundleLine.getLayoutParams().height;
    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
        if (!(model instanceof BizModel) || ((BizModel) model).lineModel == null) {
            return;
        }
        LineModel line = ((BizModel) model).lineModel;
        if (!TextUtils.isEmpty(line.bgColor)) {
            // A new drawable, not setBackgroundColor: that would recolour the layout's own
            // ColorDrawable in place, i.e. defaultBackground itself.
            bundleLine.setBackground(new ColorDrawable(Color.parseColor(line.bgColor)));
        } else {
            bundleLine.setBackground(defaultBackground);
        }
        if (line.height > 0) {
            ViewGroup.LayoutParams params = bundleLine.getLayoutParams();
            params.height = CommonUtils.dpToPx(itemView.getContext(), line.height);
            bundleLine.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = bundleLine.getLayoutParams();
            params.height = defaultHeight;
            bundleLine.setLayoutParams(params);
        }
    }
}
