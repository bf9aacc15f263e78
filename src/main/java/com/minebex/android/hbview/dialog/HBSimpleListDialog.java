/*
 * Shows a list dialog, either a plain item list or a single-choice radio list, with an optional
 * title and positive and negative buttons. The nested builder gathers the options, and the
 * constructor inflates a fixed layout and applies them once. The adapter's row clicks come back
 * through onItemSelected, and button clicks come through onClick. These handlers update the
 * builder's selection state, run the matching callback, and dismiss if autoDismiss is on. The
 * selected index and the adapter both live on the builder and are shared with the adapter.
 */
package com.minebex.android.hbview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbview.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class HBSimpleListDialog extends Dialog implements View.OnClickListener, HBSimpleListAdapter.InternalListCallback {

    /**
     * The list type decides which row layout the adapter inflates. SINGLE rows must contain a
     * RadioButton with id md_control.
     */
    protected enum ListType {
        REGULAR,
        SINGLE;

        public static int getLayoutForType(ListType type) {
            switch (type) {
                case REGULAR:
                    return R.layout.hb_simple_list_item;
                case SINGLE:
                    return R.layout.hb_simple_list_item_single;
                default:
                    throw new IllegalArgumentException("Not a valid list type");
            }
        }
    }

    /**
     * Set only when the list is actually built from non-empty items. Otherwise it stays null, and
     * onItemSelected treats null as REGULAR.
     */
    protected ListType listType;

    public static class SimpleListBuilder {
        protected final Context context;

        // 标题
        protected CharSequence title;
        /**
         * The colour is applied only when hasTitleColor is true, so the layout's own colour stays
         * unless a colour setter runs. The button colours below follow the same pattern.
         */
        protected int titleColor = 0xFFFFFFFF;
        protected boolean hasTitleColor = false;


        // 内容
        protected ArrayList<CharSequence> items;
        protected HBSimpleListDialog.ListCallback itemCallback;
        protected HBSimpleListDialog.ListCallbackSingleChoice singleChoiceCallback;
        /**
         * Created by the dialog in setupViews, not by the caller. onItemSelected uses it to
         * refresh the old and new rows.
         */
        protected RecyclerView.Adapter<?> adapter;

        // 按钮
        protected CharSequence positiveText;
        protected int positiveColor = 0xFFFFFFFF;
        protected boolean hasPositiveColor = false;
        protected SingleButtonCallback positiveCallback;

        protected CharSequence negativeText;
        protected int negativeColor = 0xFFFFFFFF;
        protected boolean hasNegativeColor = false;
        protected SingleButtonCallback negativeCallback;

        protected boolean autoDismiss = true;
        protected boolean canceledOnTouchOutside = true;

        // single
        protected int selectedIndex = -1;

        public SimpleListBuilder(Context context) {
            this.context = context;
        }

        /**
         * title
         */
        @NonNull
        public SimpleListBuilder setTitle(@StringRes int resId) {
            setTitle(context.getText(resId));
            return this;
        }

        @NonNull
        public SimpleListBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public SimpleListBuilder setTitleColor(@ColorInt int color) {
            this.titleColor = color;
            this.hasTitleColor = true;
            return this;
        }


        @NonNull
        public SimpleListBuilder setTitleColorRes(@ColorRes int colorRes) {
            return setTitleColor(context.getResources().getColor(colorRes));
        }

        /*** 内容部分 ***/
        public SimpleListBuilder setItems(Collection collection) {
            // An empty collection leaves any earlier items unchanged. Otherwise each element is
            // stored as its toString(), so a list of 1 and 2 becomes "1" and "2".
            if (collection.size() > 0) {
                final String[] result = new String[collection.size()];
                int index = 0;
                for (Object item : collection) {
                    result[index++] = item.toString();
                }
                setItems(result);
            }

            return this;
        }

        /**
         * items
         */
        public SimpleListBuilder setItems(@ArrayRes int itemsRes) {
            setItems(context.getResources().getTextArray(itemsRes));
            return this;
        }

        @NonNull
        public SimpleListBuilder setItems(CharSequence... items) {
            // Replaces the item list with a new one and drops any earlier items.
            this.items = new ArrayList<>();
            Collections.addAll(this.items, items);
            return this;
        }

        @NonNull
        public SimpleListBuilder setItemCallback(HBSimpleListDialog.ListCallback itemCallback) {
            this.itemCallback = itemCallback;
            return this;
        }

        /*** Button部分 ***/
        /**
         * positive按钮文字
         */
        @NonNull
        public SimpleListBuilder setPositiveText(@StringRes int resId) {
            // An id of 0 is ignored, leaving the text unset, so no positive button appears unless
            // text is set another way.
            if (resId == 0) return this;
            setPositiveText(context.getText(resId));
            return this;
        }

        @NonNull
        public SimpleListBuilder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        @NonNull
        public SimpleListBuilder setPositiveColor(@ColorInt int color) {
            this.positiveColor = color;
            hasPositiveColor = true;
            return this;
        }

        @NonNull
        public SimpleListBuilder setPositiveColorRes(@ColorRes int colorRes) {
            return setPositiveColor(context.getResources().getColor(colorRes));
        }

        @NonNull
        public SimpleListBuilder setPositiveCallback(SingleButtonCallback positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        /**
         * negative按钮文字
         */
        @NonNull
        public SimpleListBuilder setNegativeText(@StringRes int resId) {
            if (resId == 0) return this;
            setNegativeText(context.getText(resId));
            return this;
        }

        @NonNull
        public SimpleListBuilder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        @NonNull
        public SimpleListBuilder setNegativeColor(@ColorInt int color) {
            this.negativeColor = color;
            hasNegativeColor = true;
            return this;
        }

        @NonNull
        public SimpleListBuilder setNegativeColorRes(@ColorRes int colorRes) {
            return setNegativeColor(context.getResources().getColor(colorRes));
        }

        @NonNull
        public SimpleListBuilder setNegativeCallback(SingleButtonCallback negativeCallback) {
            this.negativeCallback = negativeCallback;
            return this;
        }

        /*** 其它 ***/
        /**
         * 点击按钮/选择条目后dismiss，默认为true；
         */
        public SimpleListBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * 点击框外是否可以dismiss，默认为true
         */
        public SimpleListBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * indexSelected，当前选中项序号，-1表示没有选中
         */
        public SimpleListBuilder setSingleChoiceItems(int indexSelected, HBSimpleListDialog.ListCallbackSingleChoice singleChoiceCallback) {
            // Clears the plain item callback. Single-choice mode is chosen only by a non-null
            // singleChoiceCallback, so passing null here leaves the list in regular mode with no
            // item callback at all.
            this.selectedIndex = indexSelected;
            this.itemCallback = null;
            this.singleChoiceCallback = singleChoiceCallback;
            return this;
        }


        /**
         * Every option is applied in the constructor, so later builder changes affect an existing
         * dialog only through the fields read in the click handlers.
         */
        public HBSimpleListDialog build() {
            return new HBSimpleListDialog(this);
        }

        public HBSimpleListDialog show() {
            HBSimpleListDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Called for clicks in a regular list, before any auto-dismiss.
     */
    public interface ListCallback {
        void onSelect(HBSimpleListDialog dialog, View itemView, int position, CharSequence text);
    }

    /**
     * Called for clicks in a single-choice list after selectedIndex has been updated, so it
     * already reflects the new choice.
     */
    public interface ListCallbackSingleChoice {
        void onSelect(HBSimpleListDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface SingleButtonCallback {
        void onClick(HBSimpleListDialog dialog);
    }

    /**
     * Shared with the adapter, which reads the items and selectedIndex from it.
     */
    protected final HBSimpleListDialog.SimpleListBuilder builder;
    protected View contentView;

    protected TextView titleView;
    protected RecyclerView recyclerView;

    protected RelativeLayout buttonContainer;
    protected TextView positiveButton;
    protected TextView negativeButton;

    public HBSimpleListDialog(HBSimpleListDialog.SimpleListBuilder builder) {
        super(builder.context, R.style.SimpleListDialog_Theme);
        this.builder = builder;
        contentView = LayoutInflater.from(builder.context).inflate(R.layout.hb_simple_list_dialog, null);
        setupViews();
    }

    private void setupViews() {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_content);
        buttonContainer = (RelativeLayout) contentView.findViewById(R.id.rl_btn_container);
        positiveButton = (TextView) contentView.findViewById(R.id.tv_positive);
        negativeButton = (TextView) contentView.findViewById(R.id.tv_negative);

        // 添加标题
        if (titleView != null) {
            if (builder.title != null) {
                titleView.setText(builder.title);
                titleView.setVisibility(View.VISIBLE);
                if (builder.hasTitleColor) titleView.setTextColor(builder.titleColor);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        // The list is built only for non-empty items. With none, the recycler view gets no adapter
        // and listType stays null.
        if (recyclerView != null && builder.items != null && !builder.items.isEmpty()) {
            if (builder.singleChoiceCallback != null) {
                listType = HBSimpleListDialog.ListType.SINGLE;
            } else {
                listType = HBSimpleListDialog.ListType.REGULAR;
            }

            // 添加内容
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // listType must be decided first because it picks the row layout. The dialog registers
            // itself as the adapter's click callback.
            builder.adapter = new HBSimpleListAdapter(this, ListType.getLayoutForType(listType));
            recyclerView.setLayoutManager(new LinearLayoutManager(builder.context));
            recyclerView.setAdapter(builder.adapter);
            ((HBSimpleListAdapter) builder.adapter).setCallback(this);
        }

        // 添加按钮
        boolean positiveText = builder.positiveText != null && !TextUtils.isEmpty(builder.positiveText);
        boolean negativeText = builder.negativeText != null && !TextUtils.isEmpty(builder.negativeText);
        if (!positiveText && !negativeText) {
            // 都没有按钮
            buttonContainer.setVisibility(View.GONE);
        } else {
            // positive
            if (positiveText) {
                positiveButton.setText(builder.positiveText);
                if (builder.hasPositiveColor) positiveButton.setTextColor(builder.positiveColor);
                positiveButton.setOnClickListener(this);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            // negative
            if (negativeText) {
                negativeButton.setText(builder.negativeText);
                if (builder.hasNegativeColor) negativeButton.setTextColor(builder.negativeColor);
                negativeButton.setOnClickListener(this);
                // When only the negative button is shown, it is moved to the right edge. This
                // relies on the positive button having already been set to GONE earlier in this
                // method.
                if (positiveButton.getVisibility() == View.GONE) {
                    ((RelativeLayout.LayoutParams) negativeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            buttonContainer.setVisibility(View.VISIBLE);
        }

        // 是否全局点击消散
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        setContentView(contentView);

        // 处理宽度问题 Hack for maximum width
        if (getWindow() != null) {
            // Width is fixed at 80% of the screen, so 1080px becomes 864px. Height wraps the
            // content.
            int screenWidth = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * 0.8);
            getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean onItemSelected(HBSimpleListDialog dialog, View itemView, int position, CharSequence text, boolean longPress) {
        // A regular or null list type runs the plain item callback and then dismisses if
        // autoDismiss is on.
        if (listType == null || listType == ListType.REGULAR) {
            if (builder.itemCallback != null)
                builder.itemCallback.onSelect(dialog, itemView, position, text);
            if (builder.autoDismiss) dismiss();
        } else if (listType == ListType.SINGLE) {
            // The clicked row's radio is checked immediately. notifyItemChanged is then called for
            // the old and new positions, which rebinds the old row unchecked from the updated
            // selectedIndex. Clicking the already-selected row skips the refresh but still runs
            // the callback.
            RadioButton selectedRb = itemView.findViewById(R.id.md_control);
            int oldSelected = builder.selectedIndex;
            if (oldSelected != position) {
                builder.selectedIndex = position;
                selectedRb.setChecked(true);
                builder.adapter.notifyItemChanged(oldSelected);
                builder.adapter.notifyItemChanged(position);
            }
            if (builder.singleChoiceCallback != null)
                builder.singleChoiceCallback.onSelect(dialog, itemView, position, text);
            if (builder.autoDismiss) dismiss();
        }
        // Always reports the click as handled.
        return true;

    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. Each runs its callback first and then dismisses if
        // autoDismiss is on, the reverse of HBCustomContentDialog's order.
        if (view.getId() == R.id.tv_positive) {
            if (builder.positiveCallback != null) {
                builder.positiveCallback.onClick(this);
            }
            if (builder.autoDismiss) dismiss();
        } else if (view.getId() == R.id.tv_negative) {
            if (builder.negativeCallback != null) {
                builder.negativeCallback.onClick(this);
            }
            if (builder.autoDismiss) dismiss();
        }
    }
}
