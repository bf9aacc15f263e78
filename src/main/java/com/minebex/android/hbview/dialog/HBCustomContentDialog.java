/*
 * Builds and shows a modal dialog whose body is a vertical stack of views that the nested builder
 * assembles in call order: title, message, sub-message, images, spacers and arbitrary views. It
 * can also show an optional header icon, close icon and up to two buttons. The builder collects
 * every option and eagerly adds content views to its own container. The dialog's constructor then
 * inflates a fixed layout, places that container inside a scroll view and applies each option
 * once. Only the button-dismiss flag and the button callbacks are read again later, at click time.
 * Show and outside-touch events are reported to PageTracker, and the window width is capped when
 * the dialog is built.
 */
package com.minebex.android.hbview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.minebex.android.hbview.R;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 对话框（双按钮，标题，内容，图标）
 */
public class HBCustomContentDialog extends Dialog {

    /**
     * Each add or set call on the content mutates the container at once, so the order of calls is
     * the order on screen. All other fields are plain values that the dialog reads when it is
     * constructed.
     */
    public static class CustomContentBuilder {

        protected final Context context;
        /**
         * 自定义布局view
         */
        protected View customView;
        /**
         * When this is null, the custom view is installed with setContentView(View) instead of the
         * overload that takes params.
         */
        protected ViewGroup.LayoutParams customLayoutParams;

        /**
         * 头部图标
         */
        protected int iconRes;
        /**
         * iconRes and iconUrl exclude each other: whichever setter runs first wins, and the later
         * setter returns without changing anything.
         */
        protected String iconUrl;
        /**
         * 是否展示关闭按钮
         */
        protected boolean showCloseIcon = false;
        /**
         * 左右按钮文本及回调
         */
        protected CharSequence leftText;
        protected ButtonCallback leftCallback;
        protected CharSequence rightText;
        protected ButtonCallback rightCallback;

        /**
         * If cancelable is false, the dialog calls setCancelable(false), which also stops
         * outside-touch cancelling, so canceledOnTouchOutside then has no effect.
         */
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = false;
        protected OnDismissListener dismissListener;
        protected OnShowListener showListener;

        /**
         * Vertical, full-width and wrap-height host for every added view. The dialog adds it to
         * its scroll view, so tall content scrolls instead of growing the window.
         */
        protected LinearLayout container;

        public CustomContentBuilder(Context context) {
            this.context = context;
            container = new LinearLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * 设置主体View，参数为资源ID
         */
        @NonNull
        public CustomContentBuilder setCustomView(int layoutRes) {
            // Inflating with a null root discards the layout params of the XML root. The view
            // keeps none until it is attached.
            return setCustomView(LayoutInflater.from(context).inflate(layoutRes, null), null);
        }

        /**
         * 设置主体View，参数为View
         */
        @NonNull
        public CustomContentBuilder setCustomView(View view) {
            return setCustomView(view, null);
        }

        /**
         * 设置主体View，带有一个布局参数
         */
        public CustomContentBuilder setCustomView(View view, ViewGroup.LayoutParams params) {
            // A non-null custom view replaces the dialog's entire content view in setupViews, so
            // the buttons, icons and container views are then not displayed at all.
            customView = view;
            customLayoutParams = params;
            return this;
        }

        /**
         * 设置头部图标，参数可为资源ID文件
         */
        @NonNull
        public CustomContentBuilder setIconRes(int resId) {
            // Every accepted call inserts a 60dp spacer at index 0, above anything already added,
            // which leaves room at the top for the header icon. The spacer counts as a child,
            // which changes the margin rule in addView.
            if (!TextUtils.isEmpty(iconUrl)) return this;
            iconRes = resId;
            addSpace(60, 0);
            return this;
        }

        /**
         * 设置头部图标，参数为url
         */
        @NonNull
        public CustomContentBuilder setIconUrl(String url) {
            // The check is iconRes > 0, so a resource id of 0 does not block setting a url.
            if (iconRes > 0) return this;
            iconUrl = url;
            addSpace(60, 0);
            return this;
        }

        /**
         * 添加内容view，资源ID
         */
        public CustomContentBuilder addView(int layoutRes) {
            // As in setCustomView, the null inflate root means the XML root's params are lost.
            // addView then supplies its own.
            return addView(LayoutInflater.from(context).inflate(layoutRes, null), null);
        }

        /**
         * 添加内容view，view
         */
        public CustomContentBuilder addView(View view) {
            return addView(view, null);
        }

        /**
         * 添加内容view，带布局参数
         */
        public CustomContentBuilder addView(View view, ViewGroup.LayoutParams params) {
            // With no params, the view gets full width plus a top margin of 30dp if it is the
            // first child and 20dp otherwise. For example, after setIconUrl the 60dp spacer is
            // already child 0, so the first added view gets 20dp and not 30dp.
            if (params == null) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (container.getChildCount() == 0) {
                    layoutParams.topMargin = dp2px(context, 30);
                } else {
                    layoutParams.topMargin = dp2px(context, 20);
                }
                view.setLayoutParams(layoutParams);
                // A view that already has a parent cannot be added to another ViewGroup; Android
                // throws IllegalStateException. The view is therefore detached from its old parent
                // first.
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
            } else {
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Params supplied by the caller are used unchanged, with no automatic top margin.
                container.addView(view, params);
            }
            return this;
        }

        /**
         * 添加内容view垂直方向间距
         */
        public CustomContentBuilder addSpace(float dp) {
            // Goes through addView with explicit params, so the spacer is appended at the end with
            // exactly the requested height and no extra margin.
            View viewSpace = new View(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, dp));
            addView(viewSpace, params);
            return this;
        }

        /**
         * 添加内容view垂直方向间距
         */
        public CustomContentBuilder addSpace(float dp, int vindex) {
            // Inserts directly at position vindex and bypasses addView, so existing children shift
            // down. vindex 0 places the spacer above everything.
            View viewSpace = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, dp));
            container.addView(viewSpace, vindex, params);
            return this;
        }

        /**
         * 添加内容view,title,资源ID
         */
        public CustomContentBuilder setTitle(@StringRes int resId) {
            // Ids of zero or below are ignored and add nothing.
            if (resId <= 0) return this;
            return addTitle(context.getText(resId));
        }

        /**
         * 添加内容view,title,CharSequence
         */
        public CustomContentBuilder addTitle(CharSequence title) {
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            // Spacing comes from padding, not margin: 45dp on each side narrows the text column,
            // and there is 20dp above. The first-child margin rule of addView does not apply here.
            int leftSpace = dp2px(context, 45);
            textView.setPadding(leftSpace, dp2px(context, 20), leftSpace, 0);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF3D3D3D);
            textView.setTextSize(16);
            textView.setText(title);
            container.addView(textView);
            return this;
        }


        /**
         * 添加内容view,Message,资源ID
         */
        public CustomContentBuilder setMessageResource(@StringRes int resId) {
            if (resId <= 0) return this;
            return addMessage(context.getText(resId));
        }

        /**
         * 添加内容view,Message,CharSequence
         */
        public CustomContentBuilder addMessage(CharSequence message) {
            // Uses 16dp padding on the left, top and right and none at the bottom, with dark 14sp
            // centred text.
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            int leftSpace = dp2px(context, 16);
            textView.setPadding(leftSpace, leftSpace, leftSpace, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF3D3D3D);
            textView.setTextSize(14);
            textView.setText(message);
            container.addView(textView);
            return this;
        }

        /**
         * 添加内容view,SubMessage,资源ID
         */
        public CustomContentBuilder setSubMessageResource(@StringRes int resId) {
            if (resId <= 0) return this;
            return addSubMessage(context.getText(resId));
        }

        /**
         * 添加内容view,SubMessage,CharSequence
         */
        public CustomContentBuilder addSubMessage(CharSequence message) {
            // Only 8dp of top padding, and smaller grey 13sp text, so it sits closer under a
            // preceding message than a message does under a title.
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            int leftSpace = dp2px(context, 16);
            textView.setPadding(leftSpace, dp2px(context, 8), leftSpace, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF999999);
            textView.setTextSize(13);
            textView.setText(message);
            container.addView(textView);
            return this;
        }


        /**
         * 添加内容view,ImageView,资源ID
         */
        public CustomContentBuilder addImage(int resId) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dp2px(context, 90), dp2px(context, 90));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Follows the same 30dp first-child and 20dp later-child top margin rule as addView.
            // The image is a fixed 90×90dp square, and FIT_XY stretches any source to fill it
            // regardless of aspect ratio.
            if (container.getChildCount() == 0) {
                params.topMargin = dp2px(context, 30);
            } else {
                params.topMargin = dp2px(context, 20);
            }
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(resId);
            container.addView(imageView);
            return this;
        }


        /**
         * 添加内容view,ImageView,Url
         */
        public CustomContentBuilder addImage(String url) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dp2px(context, 90), dp2px(context, 90));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            if (container.getChildCount() == 0) {
                params.topMargin = dp2px(context, 30);
            } else {
                params.topMargin = dp2px(context, 20);
            }
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The ImageView is created and added straight away and the image arrives
            // asynchronously. Unlike the header icon, no applyDefaultOptions() is applied.
            ImageLoader.with(context).load(url).into(imageView);
            container.addView(imageView);
            return this;
        }


        /**
         * 是否展示关闭图标，默认false
         */
        public CustomContentBuilder setShowCloseIcon(boolean closeIcon) {
            // Read once when the dialog is constructed; the close icon only calls dismiss().
            showCloseIcon = closeIcon;
            return this;
        }

        /**
         * 左边按钮文本，参数为资源id
         */
        @NonNull
        public CustomContentBuilder setLeftText(@StringRes int resId) {
            if (resId <= 0) return this;

            return setLeftText(context.getText(resId));
        }

        /**
         * 左边按钮文本
         */
        @NonNull
        public CustomContentBuilder setLeftText(CharSequence leftText) {
            this.leftText = leftText;
            return this;
        }

        /**
         * 左边按钮回调
         */
        @NonNull
        public CustomContentBuilder setLeftCallback(ButtonCallback leftCallback) {
            this.leftCallback = leftCallback;
            return this;
        }

        /**
         * 右边按钮文本，参数为资源id
         */
        @NonNull
        public CustomContentBuilder setRightText(@StringRes int resId) {
            if (resId <= 0) return this;

            return setRightText(context.getText(resId));
        }

        /**
         * 右边按钮文本
         */
        @NonNull
        public CustomContentBuilder setRightText(CharSequence rightText) {
            this.rightText = rightText;
            return this;
        }

        /**
         * 右边按钮回调
         */
        @NonNull
        public CustomContentBuilder setRightCallback(ButtonCallback rightCallback) {
            this.rightCallback = rightCallback;
            return this;
        }

        /**
         * 是否可以点击返回键取消对话框，默认为true
         */
        public CustomContentBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 点击按钮时关闭弹框，默认为true
         */
        public CustomContentBuilder setDismissOnButtonClick(boolean dismiss) {
            // Unlike most builder options, this flag is read inside the click listeners, so
            // changing it on the builder after build still affects later clicks.
            this.dismissOnButtonClick = dismiss;
            return this;
        }

        boolean dismissOnButtonClick = true;

        /**
         * 是否可以点击弹框外部取消对话框，默认为false
         */
        public CustomContentBuilder setCanceledOnTouchOutside(boolean cancelable) {
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        /**
         * 设置对话框消失时候的回调
         */
        public CustomContentBuilder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * 设置对话框显示的时候回调
         */
        public CustomContentBuilder setOnShowListener(OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /**
         * The container is a single view that the dialog attaches to its scroll view. A builder
         * should therefore back only one dialog, and a second build would try to attach the same
         * container a second time.
         */
        public HBCustomContentDialog build() {
            return new HBCustomContentDialog(this);
        }

        /**
         * Builds and shows in one step and returns the dialog so the caller can dismiss it later.
         */
        public HBCustomContentDialog show() {
            HBCustomContentDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Receives the dialog that owns the button. With dismissOnButtonClick set, dismiss() has
     * already been called when this runs.
     */
    public interface ButtonCallback {
        void onClick(HBCustomContentDialog dialog);
    }

    /**
     * Kept after construction because the button listeners read the callbacks and the dismiss flag
     * from it at click time.
     */
    protected final CustomContentBuilder builder;
    protected View contentView;

    private TextView leftButton;
    private TextView rightButton;

    protected ScrollView scrollView;

    /**
     * All view setup happens in the constructor, so builder changes made afterwards are mostly
     * ignored.
     */
    public HBCustomContentDialog(CustomContentBuilder builder) {
        super(builder.context, R.style.HBCustomContentDialogTheme);
        this.builder = builder;
        contentView = LayoutInflater.from(builder.context).inflate(R.layout.hbview_custom_content_dialog, null);
        setupViews();
    }

    private void setupViews() {
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
        View buttonContainer = contentView.findViewById(R.id.ll_btn_container);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left_white);
        rightButton = (TextView) contentView.findViewById(R.id.tv_right_red);
        ImageView ivHeader = (ImageView) contentView.findViewById(R.id.iv_header);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The container becomes the scroll view's only child. The scroll view holds just this one
        // view.
        scrollView.addView(builder.container);
        // 按钮
        if (TextUtils.isEmpty(builder.leftText) && TextUtils.isEmpty(builder.rightText)) {
            buttonContainer.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(builder.leftText)) {
                leftButton.setText(builder.leftText);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before calling the callback. The callback still gets the
                        // dialog, so it can read its views or show it again.
                        if (builder.dismissOnButtonClick) {
                            dismiss();
                        }
                        if (builder.leftCallback != null) {
                            builder.leftCallback.onClick(HBCustomContentDialog.this);
                        }
                    }
                });
            } else {
                leftButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(builder.rightText)) {
                rightButton.setText(builder.rightText);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.dismissOnButtonClick) {
                            dismiss();
                        }
                        if (builder.rightCallback != null) {
                            builder.rightCallback.onClick(HBCustomContentDialog.this);
                        }
                    }
                });
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
        // 头部图标
        if (builder.iconRes > 0) {
            ivHeader.setVisibility(View.VISIBLE);
            ivHeader.setImageResource(builder.iconRes);
        } else if (!TextUtils.isEmpty(builder.iconUrl)) {
            ivHeader.setVisibility(View.VISIBLE);
            ImageLoader.with(builder.context).load(builder.iconUrl).applyDefaultOptions().into(ivHeader);
        } else {
            ivHeader.setVisibility(View.GONE);
        }
        // 关闭按钮
        if (builder.showCloseIcon) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }
        // 自定义布局
        if (builder.customView != null) {
            if (builder.customLayoutParams != null) {
                setContentView(builder.customView, builder.customLayoutParams);
            } else {
                setContentView(builder.customView);
            }
        } else {
            setContentView(contentView);
        }
        // 是否可以手动取消
        if (builder.cancelable) {
            setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        } else {
            setCancelable(false);
        }
        // Listeners are only set when provided, so a null builder value leaves the Dialog defaults
        // untouched.
        if (builder.dismissListener != null) {
            this.setOnDismissListener(builder.dismissListener);
        }
        if (builder.showListener != null) {
            this.setOnShowListener(builder.showListener);
        }
        // 处理宽度问题 Hack for maximum width
        int maxContentDialogWidth = builder.context.getResources().getDimensionPixelSize(R.dimen.custom_content_dialog_max_width);
        if (getWindow() != null) {
            final int maxScreenWidth = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * 0.72);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copies the window's current attributes so that only the width is overridden and the
            // theme's other window settings are kept.
            params.copyFrom(getWindow().getAttributes());
            params.width = Math.min(maxContentDialogWidth, maxScreenWidth);
            getWindow().setAttributes(params);
        }
    }

    /**
     * These return the button views for further styling after construction. A button with no text
     * is GONE and has no click listener.
     */
    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    @Override
    public void show() {
        // The tracking event is sent on every show() call, before the window actually appears.
        PageTracker.getInstance().sendEvent("弹窗视图出现",null);
        super.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so one gesture produces at most one tracking event. super
        // still decides whether the touch cancels the dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideTouch(getContext(), event)) {
                PageTracker.getInstance().sendEvent("弹窗视图点击背景",null);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the dialog window, so anything negative or beyond the
     * decor view's size lies outside. The scaled window touch slop widens the inside area; for
     * example, with a slop of 16px, x = -10 still counts as inside.
     */
    private boolean isOutsideTouch(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        Window window = getWindow();
        if (window != null) {
            View decorView = getWindow().getDecorView();
            return (x < -slop) || (y < -slop)
                    || (x > (decorView.getWidth() + slop))
                    || (y > (decorView.getHeight() + slop));
        } else {
            // Without a window there is nothing to measure against, so the touch is reported as
            // inside.
            return false;
        }
    }

    /** dp to pix，一般用于给控件设置不受屏幕大小影响的大小 */
    private static int dp2px(Context context, float dpValue) {
        // Multiplies by the display density and rounds by adding 0.5 before truncating. For
        // example, 30dp at density 2.75 gives 82.5 + 0.5 = 83px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
