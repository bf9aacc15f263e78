/*
 * Builds the content of an HBAlertDialog in its window: from top to bottom the message line (the
 * bold heading, with the icon), the title text (the body), a custom view or a list of items, a
 * progress bar, and up to three buttons (negative, neutral, positive from left to right). A button
 * click reaches its listener (or its Message) and then closes the dialog. AlertParams holds what
 * HBAlertDialog.Builder collects and hands it over in apply.
 */
package com.minebex.android.hbview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Keeps every part of the dialog in fields, filled by its setters or by AlertParams.apply, and
 * builds views only in installContent. A setter called after that changes nothing on screen until
 * installContent runs again.
 */
public class HBAlertController {

    private final Context mContext;
    /**
     * This is passed to every button and list listener. It is dismissed after button clicks and
     * after taps in a plain list.
     */
    private final DialogInterface mDialog;
    /**
     * Receives the built view tree and, when fullScreen or a width is set, its size.
     */
    private final Window mWindow;

    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mCustomTitleView;
    private Drawable mIcon;
    private int mIconId;
    private View mView;
    private boolean mViewSpacingSpecified;
    private int mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom;
    private ProgressBar mProgressBar;
    private boolean mShowProgress;
    /**
     * The three button arrays share slots from slotOf: 0 negative, 1 neutral, 2 positive. That is
     * also their left-to-right order in the button row.
     */
    private final CharSequence[] mButtonText = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mButtonListener = new DialogInterface.OnClickListener[3];
    private final Message[] mButtonMessage = new Message[3];
    private ListAdapter mAdapter;
    private ListView mListView;
    /**
     * -1 means no row starts checked; installContent only checks values above -1.
     */
    private int mCheckedItem = -1;
    /**
     * The AlertParams that built mAdapter. installContent calls back into it to set choice mode,
     * preset checks and click handling.
     */
    private AlertParams mListParams;
    /**
     * When true, the window fills the screen and mWidth is ignored.
     */
    private boolean mFullScreen;
    /**
     * Window width in pixels; a value of 0 or less leaves the window's own width.
     */
    private int mWidth;

    public HBAlertController(Context context, DialogInterface dialog, Window window) {
        mContext = context;
        mDialog = dialog;
        mWindow = window;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setTitleResource(int resId) {
        mTitle = mContext.getText(resId);
    }

    public void setCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setMessageResource(int resId) {
        mMessage = mContext.getText(resId);
    }

    public void setProgressBar(ProgressBar progressBar, Boolean visibility) {
        mProgressBar = progressBar;
        // A null visibility counts as hidden, and installContent adds the bar only when this is
        // true.
        mShowProgress = visibility != null && visibility;
    }

    public void setView(View view) {
        mView = view;
        // Only the flag is cleared. Spacing from an earlier setViewWithSpacing stays in the fields
        // but is not applied.
        mViewSpacingSpecified = false;
    }

    public void setViewWithSpacing(View view, int left, int top, int right, int bottom) {
        // The spacing values are pixels, used as padding on the frame that holds the view.
        mView = view;
        mViewSpacingSpecified = true;
        mViewSpacingLeft = left;
        mViewSpacingTop = top;
        mViewSpacingRight = right;
        mViewSpacingBottom = bottom;
    }

    /**
     * whichButton is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        // Any value other than BUTTON_NEGATIVE or BUTTON_NEUTRAL lands in the positive slot. A
        // second call for the same button replaces all three of its values, and a null text later
        // gets a default label.
        int slot = slotOf(whichButton);
        mButtonText[slot] = text;
        mButtonListener[slot] = listener;
        mButtonMessage[slot] = msg;
    }

    public void setIconResource(int resId) {
        // Each icon setter clears the other icon source, so the last call wins.
        mIconId = resId;
        mIcon = null;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        mIconId = 0;
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        // One background only.
    }

    public ListView getListView() {
        // This is null until installContent has run with an adapter, and each run makes a new
        // ListView.
        return mListView;
    }

    /**
     * For example, BUTTON_NEUTRAL gives 1, while an unknown value such as 0 gives 2, the positive
     * slot.
     */
    private static int slotOf(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE:
                return 0;
            case DialogInterface.BUTTON_NEUTRAL:
                return 1;
            default:
                return 2;
        }
    }

    private int dp(float value) {
        // Converts dp to whole pixels with the screen density; at density 3.0, dp(20) is 60.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Builds a fresh content tree from the current fields and sets it on the window, so call it
     * after the setters or apply. Rows are added only for the parts that are set.
     */
    public void installContent() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = dp(20);

        // A custom title replaces the whole heading row, so the message and icon are then not
        // shown.
        if (mCustomTitleView != null) {
            root.addView(mCustomTitleView);
        } else if (!TextUtils.isEmpty(mMessage) || mIcon != null || mIconId != 0) {
            LinearLayout heading = new LinearLayout(mContext);
            heading.setGravity(Gravity.CENTER);
            heading.setPadding(pad, pad, pad, 0);
            if (mIcon != null || mIconId != 0) {
                ImageView icon = new ImageView(mContext);
                if (mIcon != null) {
                    icon.setImageDrawable(mIcon);
                } else {
                    icon.setImageResource(mIconId);
                }
                heading.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            }
            TextView messageView = new TextView(mContext);
            // Platform ids such as android.R.id.message let callers find these views with
            // findViewById on the window.
            messageView.setId(android.R.id.message);
            messageView.setText(mMessage);
            messageView.setTextSize(17);
            messageView.setTypeface(Typeface.DEFAULT_BOLD);
            messageView.setTextColor(0xFF333333);
            heading.addView(messageView);
            root.addView(heading);
        }

        if (!TextUtils.isEmpty(mTitle)) {
            ScrollView scroll = new ScrollView(mContext);
            TextView titleView = new TextView(mContext);
            titleView.setId(android.R.id.title);
            titleView.setText(mTitle);
            titleView.setTextSize(15);
            titleView.setTextColor(0xFF666666);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, dp(12), pad, dp(12));
            scroll.addView(titleView);
            root.addView(scroll);
        }

        if (mView != null) {
            FrameLayout custom = new FrameLayout(mContext);
            custom.setId(android.R.id.custom);
            if (mViewSpacingSpecified) {
                custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
            }
            // A view can have only one parent, and addView throws otherwise. On a second
            // installContent run the view still sits in the previous tree, so it is detached
            // first.
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            custom.addView(mView);
            root.addView(custom);
        }

        if (mAdapter != null) {
            mListView = new ListView(mContext);
            mListView.setAdapter(mAdapter);
            if (mListParams != null) {
                // This runs before the preset check below, because setItemChecked does nothing
                // while the list is in CHOICE_MODE_NONE.
                mListParams.bindListView(this, mListView);
            }
            // In a plain list the check is ignored, but setSelection still scrolls to that row.
            if (mCheckedItem > -1) {
                mListView.setItemChecked(mCheckedItem, true);
                mListView.setSelection(mCheckedItem);
            }
            // Height 0 with weight 1 makes the list take the height the other rows leave, not its
            // full content height.
            root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (mProgressBar != null && mShowProgress) {
            // Detached for the same reason as the custom view above.
            if (mProgressBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
            }
            root.addView(mProgressBar);
        }

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The loop index is the button slot. These arrays give its DialogInterface constant and
        // its platform id: positive is button1, negative button2, neutral button3.
        int[] which = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        int[] ids = {android.R.id.button2, android.R.id.button3, android.R.id.button1};
        for (int i = 0; i < 3; i++) {
            // A button is left out only when its text, listener and message are all null, so a
            // listener alone still shows a button.
            if (mButtonText[i] == null && mButtonListener[i] == null && mButtonMessage[i] == null) {
                continue;
            }
            final int slot = i;
            final int whichButton = which[i];
            Button button = new Button(mContext);
            button.setId(ids[i]);
            CharSequence text = mButtonText[i];
            // The default label is the platform's Cancel for the negative button and OK for
            // neutral and positive.
            if (TextUtils.isEmpty(text)) {
                text = mContext.getText(whichButton == DialogInterface.BUTTON_NEGATIVE
                        ? android.R.string.cancel : android.R.string.ok);
            }
            button.setText(text);
            button.setTextColor(whichButton == DialogInterface.BUTTON_POSITIVE ? 0xFFFF4D4F : 0xFF666666);
            button.setBackgroundColor(0xFFFFFFFF);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener wins, and the Message is used only when there is no listener.
                    // Message.obtain sends a copy, so the stored Message is not recycled and later
                    // clicks can send it again.
                    if (mButtonListener[slot] != null) {
                        mButtonListener[slot].onClick(mDialog, whichButton);
                    } else if (mButtonMessage[slot] != null) {
                        Message.obtain(mButtonMessage[slot]).sendToTarget();
                    }
                    // Every click closes the dialog, even when the slot has neither a listener nor
                    // a message.
                    mDialog.dismiss();
                }
            });
            // Width 0 with equal weights splits the row evenly among the shown buttons, each 48dp
            // high.
            buttons.addView(button, new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
        if (buttons.getChildCount() > 0) {
            root.addView(buttons);
        }

        mWindow.setContentView(root);
        // The window is sized after setContentView. fullScreen wins over width, so fullScreen true
        // with width 600 still fills the screen.
        if (mFullScreen) {
            mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mWidth > 0) {
            mWindow.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Plain public fields that a builder fills. apply copies them onto a controller, and this
     * object stays attached to set up the list view when installContent runs.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        /**
         * There are three icon sources: apply uses iconId, else iconResource, else whatever the
         * theme attribute iconAttribute resolves to.
         */
        public int iconId;
        public int iconResource;
        public int iconAttribute;
        public Drawable icon;
        public CharSequence title;
        public View customTitleView;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public ProgressBar progressBar;
        public boolean showProgress;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public View view;
        public int viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom;
        public boolean viewSpacingSpecified;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        public int checkedItem = -1;
        public DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public boolean fullScreen;
        /**
         * When false, the click handler ignores item taps, so no listener runs and checkedItems is
         * not updated.
         */
        public boolean selectable = true;
        public int layoutResource;
        public int theme;
        public int width;

        public AlertParams(Context context) {
            this.context = context;
            // The inflater turns layoutResource into the custom view when no view was given.
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Copies only the values that are set, so null fields leave the controller's defaults;
         * fullScreen and width are always copied.
         */
        public void apply(HBAlertController dialog) {
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            }
            if (title != null) {
                dialog.setTitle(title);
            }
            if (icon != null) {
                // If both a drawable and a resource are given, the resource applied next clears
                // the drawable, so the resource is shown.
                dialog.setIcon(icon);
            }
            int iconRes = iconId != 0 ? iconId : iconResource;
            if (iconRes == 0 && iconAttribute != 0) {
                TypedValue out = new TypedValue();
                // resourceId stays 0 when the theme gives no resource for the attribute, and then
                // no icon is set.
                context.getTheme().resolveAttribute(iconAttribute, out, true);
                iconRes = out.resourceId;
            }
            if (iconRes != 0) {
                dialog.setIconResource(iconRes);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button exists if it has text or a listener; with no text, installContent supplies
            // the default label.
            if (positiveButtonText != null || positiveButtonListener != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null);
            }
            if (negativeButtonText != null || negativeButtonListener != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null);
            }
            if (neutralButtonText != null || neutralButtonListener != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null);
            }
            if (progressBar != null) {
                dialog.setProgressBar(progressBar, showProgress);
            }
            // createListView takes the first of adapter, cursor or items that is set, in that
            // order.
            if (items != null || cursor != null || adapter != null) {
                createListView(dialog);
            }
            if (view == null && layoutResource != 0) {
                // Inflated with no parent; a view given directly takes precedence over
                // layoutResource.
                view = inflater.inflate(layoutResource, null);
            }
            // A custom view and a list can both be set, and installContent puts the view above the
            // list.
            if (view != null) {
                if (viewSpacingSpecified) {
                    dialog.setViewWithSpacing(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
                } else {
                    dialog.setView(view);
                }
            }
            dialog.mFullScreen = fullScreen;
            dialog.mWidth = width;
        }

        /**
         * Multi-choice wins over single-choice when both flags are set, both for the row layout
         * here and for the choice mode in bindListView.
         */
        private void createListView(final HBAlertController dialog) {
            final ListAdapter listAdapter;
            int rowLayout = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            if (adapter != null) {
                listAdapter = adapter;
            } else if (cursor != null) {
                // Shows labelColumn in each row's text1, and the flag makes the adapter refresh
                // when the cursor's data changes.
                listAdapter = new SimpleCursorAdapter(context, rowLayout, cursor,
                        new String[]{labelColumn}, new int[]{android.R.id.text1},
                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            } else {
                listAdapter = new ArrayAdapter<CharSequence>(context, rowLayout, android.R.id.text1, items);
            }
            // Only stores the adapter and the preset row; installContent makes the ListView itself
            // later.
            dialog.mAdapter = listAdapter;
            dialog.mCheckedItem = checkedItem;
            dialog.mListParams = this;
        }

        private void bindListView(final HBAlertController dialog, final ListView listView) {
            listView.setChoiceMode(isMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
                    : isSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
            if (isMultiChoice && checkedItems != null) {
                for (int i = 0; i < checkedItems.length; i++) {
                    listView.setItemChecked(i, checkedItems[i]);
                }
            }
            // Reads isCheckedColumn row by row after the array preset, so it overrides
            // checkedItems for the rows it covers; 1 means checked and any other value unchecked.
            // getColumnIndexOrThrow throws if the column is missing.
            if (isMultiChoice && cursor != null && isCheckedColumn != null) {
                int checkedCol = cursor.getColumnIndexOrThrow(isCheckedColumn);
                if (cursor.moveToFirst()) {
                    do {
                        listView.setItemChecked(cursor.getPosition(), cursor.getInt(checkedCol) == 1);
                    } while (cursor.moveToNext());
                }
            }
            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (!selectable) {
                        return;
                    }
                    if (isMultiChoice) {
                        // In multi-choice mode ListView toggles the row before calling this
                        // listener, so this is the new state.
                        boolean isChecked = listView.isItemChecked(position);
                        // Mirrors the new state into the caller's array, skipping positions past
                        // its end.
                        if (checkedItems != null && position < checkedItems.length) {
                            checkedItems[position] = isChecked;
                        }
                        if (onMultiChoiceClickListener != null) {
                            onMultiChoiceClickListener.onClick(dialog.mDialog, position, isChecked);
                        }
                    } else {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog.mDialog, position);
                        }
                        // A plain list closes on the first tap. A single-choice list stays open so
                        // the choice can still change.
                        if (!isSingleChoice) {
                            dialog.mDialog.dismiss();
                        }
                    }
                }
            });
        }
    }
}
