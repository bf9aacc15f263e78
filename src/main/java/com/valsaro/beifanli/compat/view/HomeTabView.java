/*
 * Builds one tab of a home tab bar from a config model by inflating a layout that holds a title
 * and an icon. The constructor applies the title, its color and the unselected icon. setSelected
 * later swaps the title color and icon when the model gives a URL for the selected icon.
 * createHomeTab wraps construction with layout params that give each tab an equal share of a
 * horizontal row.
 */
package com.valsaro.beifanli.compat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.model.HomeTabConfigModel;

public class HomeTabView extends LinearLayout {

    private HomeTabConfigModel mConfigModel;
    private TextView mTitleTv;
    private ImageView mTabImg;
    private Context mContext;

    public HomeTabView(Context context, HomeTabConfigModel configModel) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_home_tab, this);
        mTitleTv = (TextView) view.findViewById(R.id.home_tab_text);
        mTabImg = (ImageView) view.findViewById(R.id.home_tab_img);
        mConfigModel = configModel;
        mTitleTv.setText(mConfigModel.title);
        // A non-empty title_color must be a string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(mConfigModel.title_color)) {
            mTitleTv.setTextColor(Color.parseColor(mConfigModel.title_color));
        }

        //图标有两种：URL或本地资源id，需要兼容这两种
        if (TextUtils.isEmpty(mConfigModel.img) || mConfigModel.img.contains("http")) {
            // An empty img also takes this branch and is passed to the image loader as it is.
            ImageLoadUtils.loadImageDefault(context, mConfigModel.img, mTabImg);
        } else {
            // Any img that is non-empty and has no "http" must be a numeric resource id in string
            // form, otherwise Integer.parseInt throws NumberFormatException.
            mTabImg.setBackgroundResource(Integer.parseInt(mConfigModel.img));
        }


    }

    public ImageView getHomeTabImg() {
        return mTabImg;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Switching happens only when selected_img contains "http"; otherwise the title color and
        // icon keep their constructor values in both states.
        if (!TextUtils.isEmpty(mConfigModel.selected_img) && mConfigModel.selected_img.contains("http")) {
            if (selected) {
                if (!TextUtils.isEmpty(mConfigModel.title_selected_color)){
                    mTitleTv.setTextColor(Color.parseColor(mConfigModel.title_selected_color));
                }
                ImageLoadUtils.loadImageWithDiskCache(mContext, mConfigModel.selected_img, mTabImg);
            } else {
                if (!TextUtils.isEmpty(mConfigModel.title_color)){
                    mTitleTv.setTextColor(Color.parseColor(mConfigModel.title_color));
                }
                // Deselecting reloads img through the URL loader, so this path treats img as a URL
                // too.
                ImageLoadUtils.loadImageWithDiskCache(mContext, mConfigModel.img, mTabImg);
            }
        }
    }

    public static HomeTabView createHomeTab(Context context, HomeTabConfigModel configModel) {
        HomeTabView tabView = new HomeTabView(context, configModel);
        // Width 0 with weight 1 makes sibling tabs split the parent width equally; for example,
        // five tabs get a fifth each.
        LayoutParams layputParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        layputParams.gravity = Gravity.CENTER;
        layputParams.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        tabView.setLayoutParams(layputParams);
        return tabView;
    }

}
