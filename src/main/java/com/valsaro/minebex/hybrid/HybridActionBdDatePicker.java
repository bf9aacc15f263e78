/*
 * Shows a date picker dialog set up from optional page params and returns the chosen year, month
 * and day. Millisecond values that are missing or not positive fall back to defaults: now for the
 * selection, and fixed bounds for the minimum and maximum. The listener registered on the dialog
 * sends the single result, either a date object or false on cancel.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.calnerex.beidai.picker.TimePickerDialog;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * selected_date, min_date and max_date are epoch milliseconds; date_format picks which picker
 * columns show.
 */
@HyDefine(desc = "", maintainer = "", log = "")
@HyParamDefine(param = {
        @ParamsDefine(name = "selected_date", type = "Long", desc = "当前选中时间", necessary = false),
        @ParamsDefine(name = "min_date", type = "Long", desc = "", necessary = false),
        @ParamsDefine(name = "max_date", type = "Long", desc = "", necessary = false),
        @ParamsDefine(name = "date_format", type = "String", desc = "", necessary = false)
})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Object", desc = "", necessary = true)
})
public class HybridActionBdDatePicker implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        // A null params or context is reported as an invalid "params" error.
        if (params == null || context == null) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("params"), null);
            return;
        }

        //默认日期
        Calendar selectedDate = Calendar.getInstance();
        //用于判断为空
        long selected_date = params.optLong("selected_date");
        // optLong returns 0 for a missing key, so 0 and negative values both mean "not given", and
        // a time at or before the epoch cannot be preset.
        if (selected_date > 0) {
            selectedDate.setTimeInMillis(selected_date);
        }

        //最小日期
        Calendar minDate = Calendar.getInstance();
        long min_date = params.optLong("min_date");
        if (min_date > 0) {
            minDate.setTimeInMillis(min_date);
        } else {
            // Calendar months are zero-based, so this is 1 February 1900; the time of day stays
            // the current one.
            minDate.set(1900, 1, 1);
        }

        //最大日期
        Calendar maxDate = Calendar.getInstance();
        long max_date = params.optLong("max_date");
        if (max_date > 0) {
            maxDate.setTimeInMillis(max_date);
        } else {
            // Month 11 is December, so the default maximum is 31 December 2099.
            maxDate.set(2099, 11, 31);
        }

        // A non-Activity or finishing context gets the same invalid "params" error, since the
        // dialog needs a live activity.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("params"), null);
            return;
        }

        TimePickerDialog popWin = new TimePickerDialog(context);

        popWin.show();
        // getType turns date_format into the column flags handed to the picker along with the
        // three bounds.
        popWin.setPickerData(getType(params.optString("date_format")), minDate, maxDate, selectedDate);

        popWin.setOnSelectListener(new TimePickerDialog.OnSelectListener() {
            @Override
            public void onResult(boolean isSuccess, int year, int month, int day) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("year", year);
                        jsonObject.put("month", month);
                        jsonObject.put("date", day);

                        callback.actionDidFinish(null, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        callback.actionDidFinish(HybridActionError.getFailedError(), null);
                    }

                } else {
                    // A cancel is reported as success with data false, so the page must tell it
                    // apart from a date object by its type.
                    callback.actionDidFinish(null, false);
                }
            }
        });
    }

    // Returns three flags that, by the formats they match, stand for the year, month and day
    // columns. For example "yyyy_mm" shows year and month, and any unmatched format shows all
    // three.
    private boolean[] getType(String dateFormat) {
        if (TextUtils.equals("yyyy_mm", dateFormat)) {
            return new boolean[]{true, true, false};
        } else if (TextUtils.equals("", dateFormat)) {
            return new boolean[]{false, true, true};
        } else if (TextUtils.equals("yyyy", dateFormat)) {
            return new boolean[]{true, false, false};
        } else if (TextUtils.equals("mm", dateFormat)) {
            return new boolean[]{false, true, false};
        } else if (TextUtils.equals("dd", dateFormat)) {
            return new boolean[]{false, false, true};
        }
        return new boolean[]{true, true, true};
    }


}
