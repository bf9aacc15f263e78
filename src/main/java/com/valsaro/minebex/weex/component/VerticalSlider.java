/*
 * Weex component that shows a list of text items in a ViewFlipper and rotates them vertically on a
 * timer. Each attribute arrives through setProperty, which stores it and then asks the
 * OnStartListener whether scroll height, interval, change duration and repeat mode are all
 * non-zero. Once they are, start applies the slide animations and begins flipping, and every later
 * attribute update runs start again. The data attribute is parsed from JSON into StyleModel items,
 * and setData inflates one tagged label view per item, styled by setStyle. In non-infinite mode
 * the in-animation listener stops at the last item and fires a change event carrying the item
 * index.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.weex.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerticalSlider extends WXComponent<FrameLayout> {

    private ViewFlipper mViewFlipper;
    /**
     * Slide distance in pixels, derived from a 750-unit design width in setProperty; used as the
     * translate offset of both animations.
     */
    private float mScrollHeight;
    private int mInterval;
    /**
     * Total time of one transition in ms, split evenly between the out and in animations.
     */
    private int mChangeDuringTime;
    /**
     * Index of the last view added by setData; mode 2 stops flipping when the incoming view
     * carries this tag.
     */
    private int mLastIndex;

    /**
     * Assigned in initComponentHostView; setProperty dereferences it for every key it handles.
     */
    private OnStartListener onStartListener;

    public interface OnStartListener {
        void start();
        boolean isReady();
    }

    /**
     * 0 until the infinite attribute arrives, 1 for endless looping, 2 for stopping at the last
     * item; while it is 0, isReady stays false.
     */
    private int repeat;
    public int INDEX = 1;

    public VerticalSlider(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View result = LayoutInflater.from(context).inflate(R.layout.layout_vertical_slider, layout, true);
        mViewFlipper = result.findViewById(R.id.filpper);

        onStartListener = new OnStartListener() {
            @Override
            public void start() {
                mViewFlipper.setFlipInterval(mInterval);
                // The outgoing view moves up by mScrollHeight while the incoming one rises from
                // mScrollHeight below, so a changeDuring of 600 gives 300 ms to each animation.
                TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 0, -mScrollHeight);
                outAnimation.setDuration(mChangeDuringTime / 2);
                mViewFlipper.setOutAnimation(outAnimation);
                TranslateAnimation inAnimation = new TranslateAnimation(0, 0, mScrollHeight, 0);
                inAnimation.setDuration(mChangeDuringTime / 2);
                mViewFlipper.setInAnimation(inAnimation);
                //无限重复
                if (repeat == 1) {
                    // Endless mode: autoStart lets the flipper start flipping by itself when
                    // attached to a window, in addition to the explicit start below.
                    mViewFlipper.setAutoStart(true);
                } else if (repeat == 2) {
                     // Stop-at-end mode: the listener fires as each incoming view begins to slide
                     // in, so getCurrentView gives the item now being shown; it is attached to the
                     // in-animation just created above.
                     mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                         @Override
                         public void onAnimationStart(Animation animation) {
                             //播放到最后一张停止即可
                             Integer index = (Integer) mViewFlipper.getCurrentView().getTag();
                             // Tags are the Integer positions from setData, so reaching mLastIndex
                             // means the final item is entering and the flipper advances no
                             // further.
                             if (index.intValue() == mLastIndex) {
                                 mViewFlipper.stopFlipping();
                             }
                             String ref = VerticalSlider.this.getRef();
                             Map<String, Object> params = new HashMap<>();
                             params.put("index", index);
                             Map<String, Object> domChanges = new HashMap<>();
                             Map<String, Object> attrsChanges = new HashMap<>();
                             attrsChanges.put("index", index);
                             domChanges.put("attrs", attrsChanges);
                             // Sends the index both as event data and as an attrs change, so the
                             // component's index attribute follows the shown item.
                             WXSDKManager.getInstance().fireEvent(getInstanceId(), ref, "change", params, domChanges);
                         }

                         @Override
                         public void onAnimationEnd(Animation animation) {

                         }

                         @Override
                         public void onAnimationRepeat(Animation animation) {

                         }
                     });
                }
                // Runs on every start, so each property update that finds the slider ready
                // reapplies interval and animations and restarts the timer.
                mViewFlipper.startFlipping();

            }

            @Override
            public boolean isReady() {
                // Any of the four values still at zero means not ready; repeat leaves zero only
                // once the infinite attribute has been set.
                return !(mInterval == 0 || mChangeDuringTime == 0 || mScrollHeight == 0 || repeat == 0);
            }
        };

        return layout;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "scrollHeight": {
                // Scales from the 750-unit design width to device pixels: on a 1080-pixel-wide
                // screen a value of 100 gives 1080 * 100 / 750 = 144.
                float height = WXUtils.getFloat(param, 0f);
                mScrollHeight = DeviceInfo.getScreenWidth(mViewFlipper.getContext()) * height / 750;
                if (onStartListener.isReady()) {
                    onStartListener.start();
                }
                return true;
            }
            case "interval": {
                mInterval = WXUtils.getInt(param);
                if (onStartListener.isReady()) {
                    onStartListener.start();
                }
                return true;
            }
            case "changeDuring": {
                mChangeDuringTime = WXUtils.getInt(param);
                if (onStartListener.isReady()) {
                    onStartListener.start();
                }
                return true;
            }
            case "infinite": {
                // A false or missing boolean selects mode 2, stopping at the last item.
                if (WXUtils.getBoolean(param, false)) {
                    repeat = 1;
                }
                else {
                    repeat = 2;
                }
                if (onStartListener.isReady()) {
                    onStartListener.start();
                }
                //继续按 data 处理
            }
            // There is no break above, so the infinite case falls into this block with its own
            // param, and its return value comes from this parsing.
            case "data": {
                // Without a host view there is no flipper to fill, so the property is reported as
                // unhandled.
                if (getHostView() == null) {
                    return false;
                }
                String paramStr = WXUtils.getString(param, "");
                ArrayList<StyleModel> data = null;
                // Parse failures are swallowed and leave data null; the check below turns that, or
                // an empty list, into a false return.
                try {
                    Gson gson = new Gson();
                    data = gson.fromJson(paramStr, (new TypeToken<List<StyleModel>>() {
                    }).getType());
                } catch (Exception e) {

                }
                if (data == null || data.size() == 0) {
                    return false;
                }
                // setData replaces the flipper's existing children with the new item views.
                setData(data);
                if (onStartListener.isReady()) {
                    onStartListener.start();
                }
                return true;
            }
            default: {
                return super.setProperty(key, param);
            }
        }
    }

    /**
     * 设置数据源
     */
    private void setData(ArrayList<StyleModel> data) {
        // Each item view is tagged with its Integer position so the animation listener can report
        // which item is showing.
        mViewFlipper.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            StyleModel item = data.get(i);
            View inflate = LayoutInflater.from(mViewFlipper.getContext()).inflate(R.layout.layout_vertical_silder_item, null, false);
            TextView textView = inflate.findViewById(R.id.tv_label);
            inflate.setTag(new Integer(i));
            // Overwritten on each pass, ending as data.size() - 1.
            mLastIndex = i;
            // Only the default type is styled; items of any other type are still added, with the
            // label as inflated.
            switch (item.type == null ? "" : item.type) {
                case "default": {
                    DefaultModel defaultModel = item.defaultModel;
                    this.setStyle(textView, defaultModel);
                    break;
                }
            }
            mViewFlipper.addView(inflate);
        }
    }

    /**
     * 设置文字样式和对齐方式
     */
    public void setStyle(TextView tvLabel, DefaultModel defaultModel) {
        // A missing label or a missing default block leaves the item unstyled.
        if (tvLabel == null || defaultModel == null) {
            return;
        }
        try {
            tvLabel.setTextColor(Color.parseColor(defaultModel.textColor));
        } catch (Exception e) {

        }
        tvLabel.setText(defaultModel.text);
        // getFont gives half the px value, which setTextSize takes as a size in sp.
        tvLabel.setTextSize(defaultModel.getFont());
        // RelativeLayout rules take effect only when the label's parent is a RelativeLayout; any
        // alignment other than left or center leaves the inflated layout params in place.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (defaultModel.alignment == null ? "" : defaultModel.alignment) {
            case "left": {
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                tvLabel.setLayoutParams(params);
                break;
            }
            case "center": {
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tvLabel.setLayoutParams(params);
                break;
            }
        }
    }

    /**
     * Gson model for one slider entry: a template type name plus the settings for the default
     * template.
     */
    public static class StyleModel extends MineBexBaseModel {

        @SerializedName("type")
        public String type; //使用的模板

        @SerializedName("default")
        public DefaultModel defaultModel;
    }

    /**
     * Text, font size, color and alignment for a default-template entry, read from the JSON keys
     * text, font, text_color and alignment.
     */
    public static class DefaultModel extends MineBexBaseModel {
        @SerializedName("text")
        public String text; //文案

        @SerializedName("font")
        public String font; //26px

        @SerializedName("text_color")
        public String textColor; //颜色

        @SerializedName("alignment")
        public String alignment; //居左/居中

        /**
         * Strips px and halves the number, so "26px" becomes 26 and then 13; empty or non-numeric
         * values also give 13. The stripped string is written back to font, so later calls parse
         * it the same way.
         */
        public int getFont() {
            if (TextUtils.isEmpty(font)) {
                return 13;
            }
            font = font.replace("px", "");
            try {
                return Integer.valueOf(font) / 2;
            } catch (Exception e) {
                return 13;
            }
        }
    }
}
