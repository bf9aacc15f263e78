/*
 * Reads the clipboard and, when it holds new searchable text, sends that text in a search request
 * and shows a product dialog or a search dialog from the reply. action decides when the clipboard
 * is read, processClip filters and sends the text, and the listener's handleResult picks the
 * dialog. After the request is sent, the text plus a trailing space is written back to the
 * clipboard and saved under KAY_BEI_SEARCH, the value the next read is compared with.
 */
package com.valsaro.beifanli.home.action;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.base.dialogcenter.BeiSearchDialog;
import com.valsaro.beifanli.base.dialogcenter.ClipboardSearchRequest;
import com.valsaro.beifanli.base.dialogcenter.ClipboardSearchResultBean;
import com.valsaro.beifanli.base.dialogcenter.ProductSearchDialog;
import com.valsaro.beifanli.base.utils.BdUtils;

/**
 *  如果剪切版有内容，则弹出搜索弹窗
 */

public class GlobalSearchAction extends AbstractAction<Void> {

    private static final String KAY_BEI_SEARCH = "txt_global_search";//SharedPreference
    private static final int SEARCH_CHAR_MAX_LENGTH = 500;

    @Override
    public Object action() {
        Activity activity = AppGlobals.getTopActivity();


        if (activity == null){
            return false;
        }


        // From API 29 the platform lets only the focused app read the clipboard, so the read is
        // posted to the decor view to run later on the UI thread, and true is returned before the
        // outcome is known.
        if (Build.VERSION.SDK_INT > 28){
            if (AppGlobals.getTopActivity() != null){
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        processClip();
                    }
                });
            }

            return true;
        }else {
            return processClip();
        }

    }

    /** BaseActivity.onRestart calls it with a query (need_show), which AbstractAction hands to this form. */
    @Override
    public Object action(Void params) {
        return action();
    }

    private boolean processClip() {
        String text = BdUtils.getClipboardText(AppGlobals.getApplication());

        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // Length is tested on the raw text, but the request sends the trimmed text: a
        // 499-character string passes, a 500-character one is skipped, and "  abc " is sent as
        // "abc".
        if (text.trim().length() <= 0 || text.length() >= SEARCH_CHAR_MAX_LENGTH || TextUtils.equals(text, PreferenceUtils.getString(AppGlobals.context, KAY_BEI_SEARCH))) {
            //没有文本,空格和回车不处理, 文本过长不处理， 上次相同结果不处理
            return true;
        }
        ClipboardSearchRequest request = new ClipboardSearchRequest(text.trim());
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((ClipboardSearchResultBean) result);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Exception e) {

            }

            public void handleResult(ClipboardSearchResultBean searchBean) {
                if (searchBean == null || !searchBean.success || searchBean.data == null) {
                    return;
                }
                //商品详情
                if (searchBean.data.product != null) {
                    // The dialog attaches to whatever activity is on top when the reply arrives,
                    // which may differ from the one seen in action.
                    ProductSearchDialog searchDialog = new ProductSearchDialog(AppGlobals.getTopActivity(), searchBean.data.product, searchBean.data.purchaseText, searchBean.data.detailText, searchBean
                            .data.inNewerTask);
                    searchDialog.show();
                    return;
                }
                //商品列表
                if (TextUtils.isEmpty(searchBean.data.keyWords) || TextUtils.isEmpty(searchBean.data.searchTarget)) {
                    return;
                }
                showSearchDialog(searchBean.data);
            }

        });
        NetClient.enqueue2(request);

        // Runs right after enqueueing, before any reply comes back; the added space makes the
        // clipboard and the saved value differ from the raw text just sent.
        BdUtils.copyToClipboard(AppGlobals.getApplication(), text + " ");
        PreferenceUtils.putSecureString(AppGlobals.context, KAY_BEI_SEARCH, text + " ");
        return true;
    }




    private void showSearchDialog(ClipboardSearchResultBean.DataBean data) {
        BeiSearchDialog searchDialog = new BeiSearchDialog(AppGlobals.getTopActivity(), data);
        searchDialog.show();
    }




}
