/*
 * Floating debug button for Weex remote debugging, inflated from a layout into this
 * RelativeLayout. A click opens a dialog on the top activity, and its options depend on isEnable.
 * When connected it offers to disconnect or hide the button; otherwise it offers to reconnect from
 * the saved address or open the QR scanner, all through WeexDevServerTool. setWeexViewStatus
 * records the state and swaps the button background, pulsing it while connected.
 */
package com.valsaro.minebex.weex.dev;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.weex.R;

public class WeexDebugView extends RelativeLayout {
    private ImageView mIvWeex;
    /**
     * Set by setWeexViewStatus; it chooses which dialog a click opens.
     */
    private boolean isEnable;
    /**
     * Built on the first enable and reused for later enables.
     */
    private AnimatorSet mAnimatorSet;

    public WeexDebugView(Context context) {
        super(context);
        init(context);
    }

    public WeexDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeexDebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors funnel here, so the layout is inflated however the view is created.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_weex_dev, this);
        mIvWeex = findViewById(R.id.iv_weex_dev);
        mIvWeex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnable) {
                    showEnableListDialog();
                } else {
                    showUnableListDialog();
                }
            }
        });
    }

    private void showUnableListDialog() {
        final String[] items = {"自动重连", "二维码扫描", "取消"};
        // The dialog uses the top activity as its context rather than this view's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.getTopActivity());
        builder.setTitle("Weex调试工具");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 2 is cancel and does nothing beyond the dialog closing.
                if (which == 0) {
                    //重连
                    WeexDevServerTool.reconnectServer(AppGlobals.getTopActivity());
                } else if (which == 1) {
                    //二维码扫描
                    HBRouter.open(AppGlobals.getTopActivity(), WeexDevServerTool.getQRRouter());
                }
            }
        });
        builder.show();
    }

    private void showEnableListDialog() {
        // The positions match the which values handled below: 0 disconnects, 1 removes the button,
        // and 2 only closes the dialog.
        final String[] items = {"断开连接", "不在显示", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.getTopActivity());
        builder.setTitle("Weex调试工具");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //断开连接
                    WeexDevServerTool.disconnectServer();
                } else if (which == 1) {
                    //不在显示
                    WeexDevServerTool.hideWeexDebugView();
                }
            }
        });
        builder.show();
    }

    /**
     * 设置weex view状态
     */
    public void setWeexViewStatus(final boolean enable) {
        // Stored immediately, so a click that lands before the posted runnable runs already sees
        // the new state.
        isEnable = enable;
        // Posting to the view defers the animation and background changes to the view's UI thread
        // queue.
        mIvWeex.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {

                    if (mAnimatorSet == null) {
                        // Scale runs from 1.2 to 0.8 and repeats forever; the set's 2000 ms
                        // duration is applied to both children.
                        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(mIvWeex, "scaleX", 1.2f, 0.8f);
                        objectAnimatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
                        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(mIvWeex, "scaleY", 1.2f, 0.8f);
                        objectAnimatorScaleY.setRepeatCount(ValueAnimator.INFINITE);
                        mAnimatorSet = new AnimatorSet();
                        //两个动画同时执行
                        mAnimatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
                        mAnimatorSet.setDuration(2000);
                    }
                    mAnimatorSet.start();
                    mIvWeex.setBackground(getResources().getDrawable(R.drawable.bg_weex_debug_enable));
                } else {
                    // end is called only on a running set, leaving an unbuilt or stopped one
                    // alone.
                    if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                        mAnimatorSet.end();
                    }
                    mIvWeex.setBackground(getResources().getDrawable(R.drawable.bg_weex_debug_unable));
                }
            }
        });
    }

    /**
     * 回调接口
     */
    public interface IWeexDebugViewListener {
        void closeWeexDebugView();
        void autoConnect();
        void disconnect();
        void qrConnet();
    }
}
