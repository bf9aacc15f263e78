/*
 * Full-screen popup that shows one ad image over a dimmed background, with the image height scaled
 * from its aspect ratio. Tapping the image notifies the OnDialogClickListener and closes the
 * popup; tapping the close icon only closes it. isNewerWelfareValid is a separate static check on
 * NewerWelfare data.
 */
package com.valsaro.beifanli.home.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeModelBean;

public class HomeNormalPopwindow extends PopupWindow {

    public interface OnDialogClickListener {
        void onAdClick();
    }

    /**
     * Returns false on a null object or image, an empty target or image url, or a width or height
     * that is zero or negative.
     */
    public static boolean isNewerWelfareValid(HomeModelBean.NewerWelfare newerWelfare) {
        return newerWelfare != null
                && newerWelfare.img != null
                && !TextUtils.isEmpty(newerWelfare.target)
                && !TextUtils.isEmpty(newerWelfare.img.url)
                && newerWelfare.img.height > 0
                && newerWelfare.img.width > 0;
    }


    public HomeNormalPopwindow(final Context context, final HomeModelBean.ImgInfo imgInfo, final OnDialogClickListener dialogListener) {
        super(context);
        // Inflates with the application's inflater rather than the passed context.
        LayoutInflater inflater = (LayoutInflater) AppGlobals.getApplication()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_home_ads, null);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        ImageView iv_ad = (ImageView) view.findViewById(R.id.iv_ad);
        // Skipping zero sizes avoids dividing by zero and keeps the layout's own height. Otherwise
        // the height matches a 270 dp width: an image 540 wide and 720 high gives 270*720/540 =
        // 360, converted from dp to px.
        if (imgInfo.width != 0 && imgInfo.height != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_ad.getLayoutParams();
            params.height = CommonUtils.dpToPx((float) (270 * imgInfo.height / imgInfo.width));
            iv_ad.setLayoutParams(params);
        }
        ImageLoader.with(context).load(imgInfo.url)
                .applyDefaultOptions()
                .into(iv_ad);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and a null listener just closes the popup.
                if (dialogListener != null) {
                    dialogListener.onAdClick();
                }
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the popup receive key input such as Back, while outside touches are not set
        // to dismiss it.
        setFocusable(true);
        // Black at partial alpha, so the screen behind the ad shows through dimmed.
        ColorDrawable dw = new ColorDrawable(0x99000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(false);
    }


}
