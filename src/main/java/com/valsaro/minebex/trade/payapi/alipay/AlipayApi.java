/*
 * Drives Alipay payment for a prepared order. pay checks the server response, then either opens
 * the signing URL in an external view for password-free payment or runs the Alipay SDK on a worker
 * thread. The worker posts its raw result map or exception to a Handler, which maps the SDK status
 * code onto the PayListener callbacks. setListener and setActivity must be called before pay,
 * since both are used without null checks.
 */
package com.valsaro.minebex.trade.payapi.alipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.valsaro.minebex.request.model.AliPayData;
import com.valsaro.minebex.trade.payapi.AbstractPayApi;
import com.valsaro.minebex.utils.LogUtils;

import java.util.Map;

public class AlipayApi {
    private static final int RESULT_RECEIVED = 1;
    private static final int CONNECT_ERROR = 0;
    private static final int RESULT_ERROR = 2;
    private static AlipayApi instance;
    protected AbstractPayApi.PayListener listener;
    private Activity activity;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first creates the singleton, and all listener callbacks from the SDK path run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_ERROR:
                    listener.onPayFailed("", "连接支付宝服务器失败");
                    break;
                case RESULT_RECEIVED:
                    AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultStatus = alipayResult.getResultStatus();
                    // An empty status counts as failure and is reported with an empty code.
                    if (TextUtils.isEmpty(resultStatus)) {
                        listener.onPayFailed("", "支付失败");
                    } else if (TextUtils.equals(resultStatus, "9000")) {   //交易成功
                        LogUtils.info("alipay result", alipayResult.getResult());
                        listener.onPaySuccess(resultStatus, alipayResult.getResult());
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        LogUtils.info("alipay result", alipayResult.getResult());
                        // Status 8000 also goes to onPaySuccess, so a listener receiving this code
                        // gets a result that is still being confirmed rather than a settled one.
                        listener.onPaySuccess(resultStatus, alipayResult.getResult());
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        listener.onPayFailed(resultStatus, "支付失败");
                    }
                    break;
                case RESULT_ERROR:
                    break;
            }

        }
    };

    public void setListener(AbstractPayApi.PayListener listener) {
        this.listener = listener;
    }

    private AlipayApi() {

    }

    public static AlipayApi getInstance() {
        if (null == instance) {
            instance = new AlipayApi();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void pay(AliPayData data) {
        // Any missing piece, including an empty URL, fails at once with code 99 and starts no
        // thread.
        if (data == null || !data.success || data.data == null || TextUtils.isEmpty(data.data.url)) {
            listener.onPayFailed(String.valueOf(99), "支付宝支付失败");
            return;
        }
        AliPayData.DataParam param = data.data;
        if (param == null) {
            listener.onPayFailed(String.valueOf(99), "支付宝支付失败");
            return;
        }
        String payUrl = null;
        // Only the exact value "1" selects this path. It hands the URL to whatever app handles
        // ACTION_VIEW, and this class reports no result for it.
        if (!TextUtils.isEmpty(param.withholdSign) && TextUtils.equals(param.withholdSign, "1")) {
            //免密支付 走签约通道
            Uri uri = Uri.parse(param.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } else {
            payUrl = param.url;
            //非免密支付 走SDK通道
            AlipayThread payThread = new AlipayThread(activity, payUrl);
            payThread.start();
        }
    }

    public class AlipayThread extends Thread {
        Activity activity;
        String payUrl;

        AlipayThread(Activity activity, String payUrl) {
            this.activity = activity;
            this.payUrl = payUrl;
        }

        @Override
        public void run() {
            // The literals 1 and 0 equal RESULT_RECEIVED and CONNECT_ERROR. The finally block
            // sends exactly one message per run, whether payV2 returned or threw.
            Message msg = Message.obtain();
            try {
                PayTask aliPay = new PayTask(activity);
                // payV2 blocks until the user finishes in the Alipay UI, which is why it runs off
                // the handler's thread. The second argument asks the SDK to show its loading
                // indicator.
                Map<String, String> result = aliPay.payV2(payUrl, true);
                msg.what = 1;
                msg.obj = result;
            } catch (Exception e) {
                msg.what = 0;
                msg.obj = e;
            } finally {
                handler.sendMessage(msg);
            }

        }
    }
}
