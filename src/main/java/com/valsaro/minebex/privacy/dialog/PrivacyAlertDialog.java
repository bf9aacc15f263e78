/*
 * Shows the privacy consent dialog and records the user's choice. The dialog starts with the
 * policy held by PrivacyManager. On a first install it also asks PrivacyPresenter for a fresh copy
 * and shows that copy only if it arrives within REQUEST_TIMEOUT_LIMIT milliseconds. bindData fills
 * the views from either the init or the update section of the policy and wires the two buttons.
 * Agree saves flags, starts the SDKs and dismisses the dialog. Refuse shows a tip and exits the
 * process. HTML links in the text are rewritten as ClickableSpans that route through
 * AdsHandlerChain.
 */
package com.valsaro.minebex.privacy.dialog;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.fragment.BaseDialogFragment;
import com.valsaro.minebex.privacy.IPrivacyListener;
import com.valsaro.minebex.privacy.PrivacyDialogConfig;
import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.privacy.PrivacyPresenter;
import com.valsaro.minebex.privacy.bean.PrivacyBean;
import com.valsaro.minebex.privacy.bean.PrivacyDialogBean;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.GsonUtils;
import androidx.core.text.HtmlCompat;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;
import com.valsaro.minebex.views.EmptyView;

import java.util.HashMap;
import java.util.Map;

/**
 * Non-cancellable dialog fragment; create it through showPrivacyDialog, which replaces any earlier
 * instance that has the same tag.
 */
public class PrivacyAlertDialog extends BaseDialogFragment {
    /**
     * Milliseconds after onCreateView at which the presenter is marked as timed out and the
     * loading view is hidden, whether or not the request has answered.
     */
    private static final int REQUEST_TIMEOUT_LIMIT = 3000;
    /** 是否点击了同意按钮 */
    public static final String KEY_CLICKED_CONFIRM_BTN = "HBSDK_KEY_CLICK_CONFIRM";
    /** 是否是预览模式 */
    public static final String FLAG_IS_PREVIEW_MODE = "FLAG_IS_PREVIEW_MODE";
    /**
     * Starts as the manager's cached policy and is replaced by the server copy when a timely
     * response arrives; read by bindData and the refuse handler.
     */
    private PrivacyPolicy mPrivacyPolicy;
    private ScrollView mScrollView;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvFooter;
    private LinearLayout mTwoButton;
    private TextView mTvDisagree;
    private TextView mTvAgree;
    private EmptyView mEmptyView;
    /**
     * Shared between the timeout Runnable and onSuccess: its limit-reached flag decides whether a
     * late response may still replace the content.
     */
    private PrivacyPresenter mPrivacyPresenter;

    /**
     * Opaque ARGB color used for link text when getClickableHtml is called without a color.
     */
    private static final int DEFAULT_COLOR = 0xFF2BACFA;

    /**
     * Optional; the button handlers check it for null before calling onAgree or onRefuse.
     */
    private IPrivacyListener mClickListener;

    public static PrivacyAlertDialog newInstance() {
        return new PrivacyAlertDialog();
    }

    /**
     * Clears the confirm flag on every construction, so it reads true only after Agree is clicked
     * in the current instance.
     */
    public PrivacyAlertDialog() {
        mPrivacyPolicy = PrivacyManager.getInstance().getPrivacyPolicy();
        mPrivacyPresenter = new PrivacyPresenter();
        PreferenceUtils.putBoolean(AppGlobals.getApplication(), KEY_CLICKED_CONFIRM_BTN, false);
    }

    public PrivacyAlertDialog setClickListener(IPrivacyListener listener) {
        this.mClickListener = listener;
        return this;
    }

    /**
     * Applies the window size and position here rather than in onCreateView, because the dialog
     * window exists and has its attributes once the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // 去除透明背景，把原来的黑色背景去掉
                window.setBackgroundDrawable(new ColorDrawable(0));
                params.gravity = Gravity.CENTER;
                // Leaves a margin of displayLimit dp on each side; for example, on a 1080 px
                // screen where dpToPx returns 60, the width is 1080 - 120 = 960 px.
                params.width = CommonUtils.getScreenWidth(getContext()) - 2 * CommonUtils.dpToPx((float) PrivacyDialogConfig.displayLimit);
                window.setAttributes(params);
            }
            // Back presses and outside touches are ignored, so only the two buttons can close the
            // dialog.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // 弹窗顶部可能有一条深色的分割线，此段代码用于弱化该分割线，放在try / catch块里，即使找不到titleDivider也不会崩溃
            try {
                if (getContext() == null) {
                    return;
                }
                // Looks up the platform's title divider by name; the id is 0 if no such resource
                // exists, and the null check covers the case where no view matches.
                int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = getDialog().findViewById(dividerId);
                if (divider != null) {
                    // 通过设置为透明色的方式来弱化
                    divider.setBackgroundColor(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the local policy at once so the dialog is never empty, then on a first install races a
     * network refresh against the timeout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(PrivacyDialogConfig.dialogLayout, container, false);
        mScrollView = view.findViewById(R.id.scroll_view);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvFooter = view.findViewById(R.id.tv_footer);
        // The transparent highlight hides the default press background on footer links.
        try {
            mTvFooter.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        mTwoButton = view.findViewById(R.id.two_button);
        mTvDisagree = view.findViewById(R.id.tv_disagree);
        mTvAgree = view.findViewById(R.id.tv_agree);
        mEmptyView = view.findViewById(R.id.empty_view);
        // Read once so that both bindData and the network branch use the same value for the
        // lifetime of this view.
        final boolean isFirstInstall = PrivacyManager.isFirstInstall();
        bindData(isFirstInstall);

        // 非首次安装，不需要联网更新协议
        if (!isFirstInstall) {
            return view;
        }
        // Arms the timeout before the request starts, so a response arriving after 3000 ms finds
        // the limit reached and is dropped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrivacyPresenter.setLimitReached(true);
                // hide emptyView if limit reached
                mEmptyView.setVisibility(View.GONE);
            }
        }, REQUEST_TIMEOUT_LIMIT);

        if (isFirstInstall) {
            // All callbacks below touch views, so they are assumed to run while this view is still
            // attached.
            mPrivacyPresenter.requestPrivacy(getContext(), new PrivacyPresenter.IPrivacyView() {
                @Override
                public void onLoadStart() {
                    mEmptyView.resetAsFetching();
                    // Saves the current local policy before the request, so the stored copy is up
                    // to date even if the request fails or times out.
                    PreferenceUtils.putSecureString(AppGlobals.getApplication(), "HBSDK_KEY_PRIVACY_POLICY", GsonUtils.toJson(mPrivacyPolicy));
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess(PrivacyBean model) {
                    // timeout
                    if (mPrivacyPresenter.isLimitReached()) {
                        return;
                    }

                    // update UI by response data
                    mPrivacyPolicy = model.getData();
                    PreferenceUtils.putSecureString(AppGlobals.getApplication(), "HBSDK_KEY_PRIVACY_POLICY", GsonUtils.toJson(mPrivacyPolicy));

                    bindData(true);
                }

                @Override
                public void onFinish() {
                    // Hides the loading view when the request finishes, whether it succeeded or
                    // failed; the timeout may already have hidden it.
                    mEmptyView.setVisibility(View.GONE);
                }
            });
        }

        return view;
    }

    /**
     * Sends an exposure event each time the dialog resumes, tagged with the current page router
     * when one is known.
     */
    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> args = new HashMap<>();
        if (PageSessionTracker.getInstance().getCurrentPage() != null) {
            args.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
        }
        // Picks the event name from the same first-install flag that chose the content section.
        if (PrivacyManager.isFirstInstall()) {
            args.put("e_name", "启动页_隐私协议新安装弹窗_曝光");
        } else {
            args.put("e_name", "启动页_隐私协议更新弹窗_曝光");
        }
        Analyser.getInstance().trackEvent("float_start", args);
    }

    /**
     * Each call wires both buttons again; isInit chooses between the init and update sections of
     * the policy and the event names. If the chosen section is null, the buttons still work but
     * the default texts remain.
     */
    private void bindData(final boolean isInit) {
        mTwoButton.setVisibility(View.VISIBLE);
        // Order matters: the listener and tracking run first, then the flags are saved and the
        // SDKs are initialised, and the dialog is dismissed last.
        mTvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onAgree();
                }

                Map<String, Object> args = new HashMap<>();
                args.put("e_name", isInit ? "启动页_隐私协议新安装弹窗_点击同意" : "启动页_隐私协议更新弹窗_点击同意");
                PageTracker.getInstance().sendEvent("event_click", args);

                // Clears the first-install flag so later checks of PrivacyManager.isFirstInstall
                // no longer report a first install.
                PreferenceUtils.putBoolean(getContext(), "HBSDK_KEY_FIRST_INSTALL", false);
                PreferenceUtils.putBoolean(AppGlobals.getApplication(), KEY_CLICKED_CONFIRM_BTN, true);

                // 同意之后初始化Sdks
                PrivacyManager.getInstance().initSdks(getContext());
                // Records that the dialog no longer needs to be shown.
                PreferenceUtils.putBoolean(AppGlobals.getApplication(), "HBSDK_KEY_NEED_SHOW_DIALOG", false);
                dismissDialog();
            }
        });

        // The refuse path notifies the listener and tracks the click, then shows the tip and ends
        // the process.
        mTvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onRefuse();
                }

                Map<String, Object> args = new HashMap<>();
                args.put("e_name", isInit ? "启动页_隐私协议新安装弹窗_点击不同意" : "启动页_隐私协议更新弹窗_点击不同意");
                PageTracker.getInstance().sendEvent("event_click", args);

                // With no policy loaded, the handler returns here, so no tip is shown and the
                // process is not exited.
                if (mPrivacyPolicy == null) return;
                String tips = null;
                if (isInit) {
                    if (mPrivacyPolicy.getInit() != null) {
                        tips = mPrivacyPolicy.getInit().getDenyTips();
                    }
                } else {
                    if (mPrivacyPolicy.getUpdate() != null) {
                        tips = mPrivacyPolicy.getUpdate().getDenyTips();
                    }
                }
                ToastUtils.showShort(tips);
                // Ends the process straight after queuing the toast.
                System.exit(0);
            }
        });

        if (mPrivacyPolicy != null) {
            // For example, when isInit is false, the update section supplies the title, content,
            // footer and button labels.
            PrivacyDialogBean data = isInit ? mPrivacyPolicy.getInit() : mPrivacyPolicy.getUpdate();
            if (data == null) {
                return;
            }
            mTvTitle.setText(data.getTitle());
            if (!TextUtils.isEmpty(data.getContent())) {
                mTvContent.setText(getClickableHtml(data.getContent()));
                mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Resets the height to wrap content so the window fits the newly bound text.
            Window window = getDialog() != null ? getDialog().getWindow() : null;
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // 去除透明背景，把原来的黑色背景去掉
                window.setBackgroundDrawable(new ColorDrawable(0));
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            if (!TextUtils.isEmpty(data.getFooter())) {
                mTvFooter.setText(getClickableHtml(data.getFooter()));
                mTvFooter.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Empty labels keep the texts set in the layout.
            if (!TextUtils.isEmpty(data.getSureBtn())) {
                mTvAgree.setText(data.getSureBtn());
            }

            if (!TextUtils.isEmpty(data.getCancelBtn())) {
                mTvDisagree.setText(data.getCancelBtn());
            }
        }
    }

    /**
     * dismissAllowingStateLoss is used so that closing after the state has been saved does not
     * throw; any other failure is logged and reported instead of crashing.
     */
    private void dismissDialog() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            DelegatingXLogReporter.getInstance().report("TAG_PRIVACY_DIALOG_DISMISS_CRASH", e.getMessage());
        }
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so the linked
     * text keeps its range while clicks go through this class.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan, final int color) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                view.clearFocus();
                view.clearAnimation();

                String target = "";
                // A URL that equals the policy's privacy-word URL opens the in-app privacy route
                // instead of the raw link.
                if (urlSpan.getURL() != null
                        && PrivacyManager.getInstance().getPrivacyPolicy() != null
                        && PrivacyManager.getInstance().getPrivacyPolicy().getPrivacyWord() != null
                        && urlSpan.getURL().equals(PrivacyManager.getInstance().getPrivacyPolicy().getPrivacyWord().getUrl())) {
                    target = "hb/base/privacy_policy";
                }

                // Checked after the privacy-word match, so if both URLs are equal the
                // user-agreement route wins.
                if (urlSpan.getURL() != null
                        && PrivacyManager.getInstance().getPrivacyPolicy() != null
                        && PrivacyManager.getInstance().getPrivacyPolicy().getUserAgreement() != null
                        && urlSpan.getURL().equals(PrivacyManager.getInstance().getPrivacyPolicy().getUserAgreement().getUrl())) {
                    target = "hb/base/user_agreement";
                }

                // Unmatched links pass their raw URL as the target, so AdsHandlerChain decides how
                // to open them.
                Ads ads = new Ads();
                if (!TextUtils.isEmpty(target)) {
                    ads.target = target;
                } else {
                    ads.target = urlSpan.getURL();
                }
                AdsHandlerChain.handle(ads, getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false); //去掉下划线
            }
        };

        //取消(移除)原有的Spannable
        clickableHtmlBuilder.removeSpan(urlSpan);
        //用ClickableSpan去设置Span
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Uses DEFAULT_COLOR for the link color.
     */
    private CharSequence getClickableHtml(String html) {
        return getClickableHtml(html, DEFAULT_COLOR);
    }

    /**
     * Converts HTML to a mutable spannable and rewrites every anchor span as a clickable one.
     */
    private CharSequence getClickableHtml(String html, int color) {
        Spanned spannedHtml = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // getSpans returns an array copy, so removing and adding spans inside the loop does not
        // disturb the iteration.
        URLSpan[] urlSpans = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            setLinkClickable(clickableHtmlBuilder, urlSpan, color);
        }
        return clickableHtmlBuilder;
    }

    /**
     * A null activity is ignored; otherwise any earlier dialog with the same tag is removed in the
     * same transaction, so only one stays on screen.
     */
    public static void showPrivacyDialog(BaseActivity activity, IPrivacyListener clickListener) throws Exception {
        if (activity == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment old = activity.getSupportFragmentManager().findFragmentByTag(PrivacyAlertDialog.class.getSimpleName());
        if (old != null) {
            ft.remove(old);
        }
        // Adds the transaction to the back stack, so popping it undoes the show; show commits the
        // transaction with the class name as the tag.
        ft.addToBackStack(null);

        PrivacyAlertDialog dialog = PrivacyAlertDialog.newInstance();
        dialog.setClickListener(clickListener);
        dialog.show(ft, PrivacyAlertDialog.class.getSimpleName());
    }

}
