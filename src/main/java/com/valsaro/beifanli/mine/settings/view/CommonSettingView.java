/*
 * Vertical row view for one settings entry. init inflates the layout and caches the title, arrow,
 * subtitle and avatar views, so it must run before setData, and every constructor makes sure of
 * that. setData fills the title, picks the subtitle text by key and by notification state, shows
 * either the avatar or the arrow, and applies an optional subtitle color.
 */
package com.valsaro.beifanli.mine.settings.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.beifanli.base.utils.PushStatusUtils;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.settings.model.SettingDatasModel;

public class CommonSettingView extends LinearLayout {

    private TextView titleView;
    private ImageView arrowView;
    private TextView subTitleView;
    private ImageView avatarView;

    public CommonSettingView(Context context) {
        this(context, null);
    }

    public CommonSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.common_view_setting, this);
        titleView = (TextView)findViewById(R.id.title);
        arrowView = (ImageView)findViewById(R.id.arrow);
        subTitleView = (TextView)findViewById(R.id.tv_sub_title);
        avatarView = (ImageView)findViewById(R.id.iv_avatar);
    }

    public void setData(SettingDatasModel model) {
        if (model == null) {
            return;
        }
        titleView.setText(model.title);
        // For the notice row, the subtitle reflects the system notification permission at bind
        // time: desc when enabled, disableDesc otherwise.
        if (TextUtils.equals("notice", model.key)) {
            if (PushStatusUtils.isNotificationEnabled(AppGlobals.getApplication())) {
                subTitleView.setText(model.desc);
            } else {
                subTitleView.setText(model.disableDesc);
            }
        } else {
            // Other rows prefer subTitle and fall back to desc when it is null or empty.
            if (!TextUtils.isEmpty(model.subTitle)) {
                subTitleView.setText(model.subTitle);
            } else {
                subTitleView.setText(model.desc);
            }
        }
        // An avatar image replaces the arrow, so the two are never visible together.
        if (!TextUtils.isEmpty(model.avatar)) {
            ImageLoader.with(getContext()).load(model.avatar).into(avatarView);
            avatarView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.GONE);
            // 设置中的子项点击事件的箭头显示
            if (TextUtils.equals("version", model.key)
                    || TextUtils.equals("privacyGrant", model.key)) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }
        }
        try {
            // descColor may come with or without a leading #, so "ff0000" becomes "#ff0000". A
            // value that cannot be parsed throws, and the catch below leaves the earlier color in
            // place, as does an empty descColor.
            if (!TextUtils.isEmpty(model.descColor)) {
                subTitleView.setTextColor(Color.parseColor(
                        model.descColor.startsWith("#") ? model.descColor : "#" + model.descColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
