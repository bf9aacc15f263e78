/*
 * Inflates a settings row and fills it from an AccountSecurityModel.AccountSecurityItem. The title
 * is always set. The description shows only when the item has state text. The arrow and a click
 * handler appear only when the item has a url. A click opens that url through Router and sends an
 * "event_click" event to PageTracker. The constructors build the layout and cache the title view,
 * so setItemViewData can be called any time after construction.
 */
package com.valsaro.beifanli.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.model.AccountSecurityModel;

import java.util.HashMap;

public class CommonItemViewSetting extends FrameLayout {
    private TextView titleView;

    public CommonItemViewSetting(Context context) {
        this(context, null);
    }

    public CommonItemViewSetting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain into this one, so initView runs exactly once
     * whatever way the view is created.
     */
    public CommonItemViewSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }


    private void initView(){
        inflate(getContext(), R.layout.layout_item_common_setting, this);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * A null item returns early and leaves whatever the row showed before.
     */
    public void setItemViewData(final AccountSecurityModel.AccountSecurityItem item){
        if(item == null){
            return;
        }
        titleView.setText(item.title);

        TextView textView = (TextView) findViewById(R.id.tv_desc);
        // TextUtils.isEmpty treats null and "" alike, and GONE removes the description's space
        // from the layout rather than leaving a blank gap.
        if(!TextUtils.isEmpty(item.state)){
            textView.setVisibility(VISIBLE);
            textView.setText(item.state);
        }else{
            textView.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(item.url)){
            findViewById(R.id.arrow).setVisibility(VISIBLE);
            // The listener captures the final item, so a click uses the url and clickEvent from
            // this call.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.open(getContext(), item.url);
                    // The event map has a single key, e_name, holding the item's clickEvent, and
                    // it is sent after the Router call.
                    HashMap<String, Object> target = new HashMap<>();
                    target.put("e_name", item.clickEvent);
                    PageTracker.getInstance().sendGlobalEvent("event_click", target);
                }
            });
        }else{
            findViewById(R.id.arrow).setVisibility(GONE);
        }

    }
}
