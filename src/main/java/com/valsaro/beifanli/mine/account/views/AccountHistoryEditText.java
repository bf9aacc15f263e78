/*
 * Turns an autocomplete text field into a login-name input that drops down saved names from
 * MineRouter.getSavedUserEmails, optionally only those BdUtils accepts as phone numbers. During
 * construction init binds the field to itself. That loads the history into historyItems, wraps it
 * in an AutoCompleteListAdapter and installs a text watcher that, on each change, places the popup
 * below the field and sets that adapter. showPopupWindow then builds a screen-wide popup whose
 * footer clears the history. skipTextChange is shared between setTextWithoutPop and the watcher so
 * that a programmatic setText is ignored once.
 */
package com.valsaro.beifanli.mine.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valsaro.minebex.adapter.AutoCompleteListAdapter;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.AutoCompleteEditText;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.mine.MineRouter;
import com.valsaro.beifanli.mine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountHistoryEditText extends AutoCompleteEditText {
    /**
     * Each entry is a map with the single key "txt". The adapter is given this same list, so
     * loadHistory refills it in place rather than replacing it.
     */
    private List<Map<String, String>> historyItems = new ArrayList<Map<String, String>>();
    /**
     * Raw saved names from the last load; only containsHistory reads them.
     */
    private String[] historyArray;
    private Context context;
    /**
     * Vertical gap in px used by showAsDropDown; it defaults to 25dp.
     */
    private int popOffset;
    private boolean phoneOnly = false;
    /**
     * 为false时跳过下一次文字改变，用于设置文字时不弹出提示
     */
    private boolean skipTextChange = true;

    public AccountHistoryEditText(Context context) {
        super(context);
        init(context);
    }

    public AccountHistoryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountHistoryEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // The watcher adds its own 25dp when it sets the popup position, so setPopOffset does not
        // change that value.
        this.popOffset = BdUtils.dpToPxFloat(25.0F);
        setVisibleCount(3);
        // The field serves as its own history target. History therefore loads here, during
        // construction, before any filterPhone call.
        initLoginEmail(this);
    }

    /**
     * 仅给出手机号的历史记录
     *
     * @param phoneOnly 是否只显示手机号
     */
    public void filterPhone(boolean phoneOnly) {
        // phoneOnly is read only when history loads, so the history is reloaded here to apply it.
        this.phoneOnly = phoneOnly;
        loadHistory(true);
    }

    private void loadHistory(boolean showHistory) {
        // The list is cleared first so a reload does not duplicate entries. When showHistory is
        // false it stays empty.
        historyItems.clear();
        if (showHistory) {
            //读取历史记录
            historyArray = MineRouter.getSavedUserEmails(context);
            // historyArray is null when nothing is saved, which leaves the list empty.
            if (historyArray != null) {
                for (String tel : historyArray) {
                    // With phoneOnly set, only names for which BdUtils.isPhoneNumber returns true are kept;
                    // all others are dropped.
                    if (phoneOnly) {
                        if (BdUtils.isPhoneNumber(tel)) {
                            Map<String, String> hst = new HashMap<String, String>();
                            hst.put("txt", tel);
                            historyItems.add(hst);
                        }
                    } else {
                        Map<String, String> hst = new HashMap<>();
                        hst.put("txt", tel);
                        historyItems.add(hst);
                    }
                }
            }
        }
    }

    /**
     * 根据用户电话或者email设置adapter的数据源
     *
     * @param defaultEtPhone 要绑定历史记录的输入框
     */
    public void initLoginEmail(final AutoCompleteEditText defaultEtPhone) {
        bindAutoComplete(true, defaultEtPhone);
    }

    private void bindAutoComplete(final boolean showHistory, final AutoCompleteEditText defaultEtPhone) {

        loadHistory(showHistory);
        //将输入框和输入历史绑定
        final AutoCompleteListAdapter listAdapter = new AutoCompleteListAdapter((Activity) context, historyItems, defaultEtPhone, R.layout.mine_item_account_history);
        defaultEtPhone.setTextChangeListener(new AutoCompleteEditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // A false value means setTextWithoutPop has just run. The flag is reset to true
                // before returning, so only that one change is skipped.
                if (!skipTextChange) {
                    skipTextChange = true;
                    return;
                }
                String tel = s.toString();
                int[] location = new int[2];
                defaultEtPhone.getLocationOnScreen(location);
                // Popup y = field top on screen + field height + 25dp. For example, a top of 400,
                // a height of 120 and 25dp = 75px at 3x density give 595.
                location[1] += defaultEtPhone.getHeight() + BdUtils.dpToPxFloat(25.0F);
                defaultEtPhone.setPopupPosition(location[0], location[1]);

                defaultEtPhone.setAdapter(listAdapter);

                //以"@"结尾时按"@"前的文字刷新，否则按空头刷新
                if (!TextUtils.isEmpty(tel) && tel.indexOf("@") >= s.length() - 1) {
                    if (tel.indexOf("@") == s.length() - 1) {
                        refreshAdapterByHead(showHistory, s.toString().substring(0, s.length() - 1));
                    }
                    return;
                }
                refreshAdapterByHead(showHistory, "");
            }
        });
    }

    /**
     * 根据 "@"符号以前的文字 显示adapter，默认什么都不干
     *
     * @param showHistory 是否显示曾经的历史记录
     * @param tel         "@"符号以前的文字
     */
    public void refreshAdapterByHead(boolean showHistory, CharSequence tel) {
    }

    /**
     * 查看是否在登陆名的历史中
     */
    private boolean containsHistory(String word) {
        // historyArray stays null until loadHistory runs with showHistory true and finds saved
        // names.
        if (historyArray == null) return false;
        for (String history : historyArray) {
            if (TextUtils.equals(history, word)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showPopupWindow() {
        // Any open popup is dismissed first so that repeated calls never stack windows.
        dissmissPopupWiondow();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mine_view_account_history, null);
        // The footer inflates the same layout as the content. Clicking it dismisses the popup and
        // clears the history through the adapter.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.mine_view_account_history, null);
        final ListView listView = (ListView) contentView.findViewById(R.id.popup_list);
        listView.setDividerHeight(0);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPopupWiondow();
                ((AutoCompleteListAdapter) mAdapter).clearHistory();
            }
        });

        listView.setAdapter(mAdapter);

        int width = CommonUtils.getScreenWidth(getContext());
        int height = getItemHight();
        mPopup = new PopupWindow(contentView, width, height);

        // A non-null background is needed for setOutsideTouchable to dismiss the popup when the
        // user taps outside it.
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(com.valsaro.minebex.base.R.style.popwin_anim_style);
        // The popup is not focusable, so the field keeps keyboard focus while the user types with
        // the list open.
        mPopup.setFocusable(false);

        mPopup.showAsDropDown(this, 0, popOffset);
    }

    public void setPopOffset(int px) {
        // The value is in px and is read only by showPopupWindow.
        popOffset = px;
    }

    /**
     * 设置文字但不弹出窗口
     */
    public void setTextWithoutPop(String text) {
        // The flag is cleared before setText so that the next text change seen by the watcher is
        // skipped and no popup appears.
        skipTextChange = false;
        setText(text);
    }
}
