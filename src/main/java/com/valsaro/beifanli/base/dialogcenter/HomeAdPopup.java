/*
 * Builds a full-screen popup that shows one ad image described by an ImageInfo and reports
 * analytics events. The image source is picked from a webp url, a gif or a plain image, and the
 * view height is derived from the declared size. A tap on the ad opens the notice settings or
 * routes through Router, then dismisses and reports either the supplied click event or a built
 * ad_click map. The float_start event is reported when the popup is constructed, even if it is
 * never shown.
 */
package com.valsaro.beifanli.base.dialogcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.minebex.common.analyse.Analyser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.utils.PushStatusUtils;
import com.valsaro.beifanli.base.utils.Router;

import java.util.HashMap;

public class HomeAdPopup extends PopupWindow {

    public HomeAdPopup(final Context context, final ImageInfo info) {
        super(context);
        LayoutInflater inflat = (LayoutInflater) AppGlobals.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflat.inflate(R.layout.popup_home_ads, null);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        final ImageView ivAds = (ImageView) view.findViewById(R.id.iv_ad);
        // Only a known size rescales the view, which also avoids dividing by zero; the height is
        // set as if the image were 270 dp wide, e.g. 540x720 gives 720*270/540 = 360 dp.
        if (info.width != 0 && info.height != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivAds.getLayoutParams();
            layoutParams.height = CommonUtils.dpToPx((float) (info.height * 270 / info.width));
            ivAds.setLayoutParams(layoutParams);
        }

        // Order of choice: a webp url when webp loading is enabled, then an img ending in ".gif"
        // through Glide, then any other img through ImageLoader.
        if (!TextUtils.isEmpty(info.webpUrl) && ImageLoader.webpEnabled) {
            Glide.with(context)
                    .load(info.webpUrl)
                    .into(ivAds);
        } else if (!TextUtils.isEmpty(info.img) && info.img.endsWith(".gif")) {
            // The RequestOptions are added to the gif chain only when the size is known.
            if (info.width != 0 && info.height != 0) {
                Glide.with(context).asGif().apply(RequestOptions.centerCropTransform()).load(info.img).into(ivAds);
            } else {
                Glide.with(context).asGif().load(info.img).into(ivAds);
            }
        } else {
            ImageLoader.with(context).load(info.img).withDefaults().into(ivAds);
        }
        // 关闭
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 广告
        ivAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(info.target, "notice")) {
                    // The "notice" target acts only with an Activity context; the popup is
                    // dismissed and the click reported either way.
                    if (context instanceof Activity) {
                        PushStatusUtils.jumpToNotice((Activity) context);
                    }
                } else {
                    Router.open(context, info);
                }
                dismiss();
                // A supplied click_event payload is reported as is; otherwise an ad_click map is
                // built with a fixed router value.
                if (info.getClick_event() != null) {
                    Analyser.getInstance().onEventWithParams("click_event", info.getClick_event());
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("e_name", info.e_name);
                    map.put("router", "bfl/mart/home");
                    map.put("rid", info.rid);
                    map.put("target", info.target);
                    map.put("title", info.title);
                    Analyser.getInstance().onEventWithParams("ad_click", map);
                }
            }
        });
        // Reported at construction time, so building the popup counts as a start whether or not it
        // is shown.
        if (info.getFloat_start() != null) {
            Analyser.getInstance().onEventWithParams("float_start", info.getFloat_start());
        }
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events, so the back key can close it; outside touches are
        // not handled.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x99000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);
    }
}
