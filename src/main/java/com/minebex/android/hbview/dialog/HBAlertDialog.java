/*
 * Shows an alert dialog whose content is built by an HBAlertController instead of the platform
 * AlertDialog's own layout code. Every constructor creates that controller from the dialog's
 * window, and each public setter on the dialog hands its value straight to it. The controller then
 * lays out the content when onCreate calls installContent. The nested Builder writes everything
 * into one AlertParams object. create() makes a dialog with the default theme, applies those
 * params to the new controller, and only then sets the cancel and key behaviour on the dialog
 * itself.
 */
package com.minebex.android.hbview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.minebex.android.hbview.R;

public class HBAlertDialog extends AlertDialog implements DialogInterface {
    /**
     * Set once in every constructor and never replaced, so all setters below can use it without a
     * null check.
     */
    private HBAlertController alertController;

    protected HBAlertDialog(Context context) {
        // Falls back to the library's own alert style; the Builder also always goes through this
        // constructor.
        this(context, R.style.My_Theme_Dialog_Alert);
    }

    protected HBAlertDialog(Context context, int theme) {
        super(context, theme);
        // Built only after super() returns so that getWindow() already gives the dialog's window
        // to the controller.
        this.alertController = new HBAlertController(context, this, getWindow());
    }

    /**
     * One flag drives both back-key cancelling and touch-outside cancelling, so a caller cannot
     * enable one without the other here.
     */
    protected HBAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.My_Theme_Dialog_Alert);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        setCanceledOnTouchOutside(cancelable);
        this.alertController = new HBAlertController(context, this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content comes from the controller's installContent rather than from the superclass
        // onCreate, so whatever was handed to the controller before the first show() is what gets
        // laid out.
        this.alertController.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.alertController.setTitle(title);
    }

    public void setTitleResource(int resid) {
        this.alertController.setTitleResource(resid);
    }

    @Override
    public void setCustomTitle(View customTitleView) {
        this.alertController.setCustomTitle(customTitleView);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.alertController.setMessage(message);
    }

    public void setMessageResource(int resid) {
        this.alertController.setMessageResource(resid);
    }

    /**
     * The visibility flag is a boxed Boolean and is passed on to the controller unchanged.
     */
    public void setProgressBar(ProgressBar mProgress, Boolean visibility) {
        this.alertController.setProgressBar(mProgress, visibility);
    }

    @Override
    public void setView(View view) {
        this.alertController.setView(view);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        // Maps the platform's spacing overload to the controller's separately named method, so the
        // four spacing values stay tied to this view.
        this.alertController.setViewWithSpacing(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, Message msg) {
        // Exactly one of listener and Message reaches the controller; the other is always null, as
        // in the overload below.
        this.alertController.setButton(whichButton, text, null, msg);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        this.alertController.setButton(whichButton, text, listener, null);
    }

    @Deprecated
    public void setPositiveButton(CharSequence text, Message msg) {
        // -1, -2 and -3 are the values of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
        // BUTTON_NEUTRAL, so each deprecated helper is only a fixed-slot call to setButton.
        setButton(-1, text, msg);
    }

    @Deprecated
    public void setNegativeButton(CharSequence text, Message msg) {
        setButton(-2, text, msg);
    }

    @Deprecated
    public void setNeutralButton(CharSequence text, Message msg) {
        setButton(-3, text, msg);
    }

    @Deprecated
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(-1, text, listener);
    }

    @Deprecated
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(-2, text, listener);
    }

    @Deprecated
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(-3, text, listener);
    }

    @Override
    public void setIcon(int resId) {
        this.alertController.setIconResource(resId);
    }

    @Override
    public void setIcon(Drawable icon) {
        this.alertController.setIcon(icon);
    }

    @Override
    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.alertController.setInverseBackgroundForced(forceInverseBackground);
    }

    public static class Builder {
        /**
         * One mutable parameter object shared by every setter; a later setter overwrites an
         * earlier one that writes the same field, and create() reads whatever is current.
         */
        private final HBAlertController.AlertParams params;

        public Builder(Context context) {
            this.params = new HBAlertController.AlertParams(context);
        }

        public Builder setMessageResource(int messageId) {
            // The resource is resolved right away against the builder's context, so
            // setMessageResource and setMessage write the same field and the last call wins.
            this.params.message = this.params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }

        /**
         * iconId, iconAttribute, iconResource and icon are four separate fields; no setter clears
         * the others.
         */
        public Builder setIconId(int iconId) {
            this.params.iconId = iconId;
            return this;
        }

        public Builder setIconAttribute(int attrId) {
            this.params.iconAttribute = attrId;
            return this;
        }

        public Builder setCustomTitleView(View view) {
            this.params.customTitleView = view;
            return this;
        }

        public Builder setTitleResource(int titleId) {
            this.params.title = this.params.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }

        public Builder setIconResource(int iconId) {
            this.params.iconResource = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.params.icon = icon;
            return this;
        }

        /**
         * Text and listener are always replaced together, so a second call for the same button
         * discards the first listener too.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = this.params.context.getText(textId);
            this.params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = text;
            this.params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = this.params.context.getText(textId);
            this.params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = text;
            this.params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            this.params.neutralButtonText = this.params.context.getText(textId);
            this.params.neutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.params.neutralButtonText = text;
            this.params.neutralButtonListener = listener;
            return this;
        }

        public Builder setProgress(ProgressBar progressBar, boolean showProgress) {
            this.params.progressBar = progressBar;
            this.params.showProgress = showProgress;
            return this;
        }

        /**
         * Writes the same field as setCanceledOnTouchOutside. For example, setCancelable(true)
         * followed by setCanceledOnTouchOutside(false) leaves cancelable false, and create() then
         * turns off both back-key and touch-outside cancelling.
         */
        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        /**
         * The names the app's callers use for setMessage, setTitle and setCancelable.
         */
        public Builder setMessage2(CharSequence message) {
            return setMessage(message);
        }

        public Builder setTitle2(CharSequence title) {
            return setTitle(title);
        }

        public Builder setCancelable3(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.params.onCancelListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.params.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * getTextArray throws Resources.NotFoundException for an unknown id; the listener goes
         * into the same onClickListener field used by setAdapter, setCursor and the single-choice
         * setters.
         */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.onClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] itemsId, DialogInterface.OnClickListener listener) {
            this.params.items = itemsId;
            this.params.onClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.params.adapter = adapter;
            this.params.onClickListener = listener;
            return this;
        }

        /**
         * labelColumn names the cursor column whose text is shown for each row.
         */
        public Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
            this.params.cursor = cursor;
            this.params.labelColumn = labelColumn;
            this.params.onClickListener = listener;
            return this;
        }

        /**
         * Only sets isMultiChoice to true; the builder never resets either choice flag, so also
         * calling a single-choice setter leaves both flags true for apply to handle.
         */
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.onMultiChoiceClickListener = listener;
            // The array is stored by reference, not copied, so later changes made by the caller
            // show up in params.
            this.params.checkedItems = checkedItems;
            this.params.isMultiChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            this.params.items = items;
            this.params.onMultiChoiceClickListener = listener;
            this.params.checkedItems = checkedItems;
            this.params.isMultiChoice = true;
            return this;
        }

        /**
         * isCheckedColumn names the cursor column read as each row's checked state, while
         * labelColumn names the column whose text is shown.
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
            this.params.cursor = cursor;
            this.params.onMultiChoiceClickListener = listener;
            this.params.isCheckedColumn = isCheckedColumn;
            this.params.labelColumn = labelColumn;
            this.params.isMultiChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.onClickListener = listener;
            // checkedItem is kept as given; the builder does not check it against the number of
            // items.
            this.params.checkedItem = checkedItem;
            this.params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
            this.params.cursor = cursor;
            this.params.onClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.labelColumn = labelColumn;
            this.params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.params.items = items;
            this.params.onClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            this.params.adapter = adapter;
            this.params.onClickListener = listener;
            this.params.checkedItem = checkedItem;
            this.params.isSingleChoice = true;
            return this;
        }

        /**
         * Writes the same showProgress field as setProgress. For example, setProgress(bar, true)
         * followed by setIndeterminate(false) ends with showProgress false.
         */
        public Builder setIndeterminate(boolean progress) {
            this.params.showProgress = progress;
            return this;
        }

        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            this.params.onItemSelectedListener = listener;
            return this;
        }

        public Builder setView(View view) {
            this.params.view = view;
            // Marks any spacing left from an earlier setViewWithPadding as not to be used, without
            // clearing the four stored values.
            this.params.viewSpacingSpecified = false;
            return this;
        }

        public Builder setViewWithPadding(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            this.params.view = view;
            // The flag tells apply that the four spacing values belong to this view.
            this.params.viewSpacingSpecified = true;
            this.params.viewSpacingLeft = viewSpacingLeft;
            this.params.viewSpacingTop = viewSpacingTop;
            this.params.viewSpacingRight = viewSpacingRight;
            this.params.viewSpacingBottom = viewSpacingBottom;
            return this;
        }

        public Builder setFullScreen(boolean fullscreen) {
            this.params.fullScreen = fullscreen;
            return this;
        }

        public Builder setSelectable(boolean selectable) {
            this.params.selectable = selectable;
            return this;
        }

        public Builder setLayoutResource(int layoutId) {
            this.params.layoutResource = layoutId;
            return this;
        }

        /**
         * create() always uses the one-argument constructor, so this value does not pick the
         * dialog's window theme; it only travels inside params.
         */
        public Builder setTheme(int resId) {
            this.params.theme = resId;
            return this;
        }

        public Builder setWidth(int width) {
            this.params.width = width;
            return this;
        }

        public HBAlertDialog create() {
            // Uses the default-theme constructor, so the controller already exists when apply runs
            // on the next line.
            HBAlertDialog dialog = new HBAlertDialog(this.params.context);
            // Applied before the dialog is shown, so the controller holds every setting by the
            // time onCreate calls installContent.
            this.params.apply(dialog.alertController);
            dialog.setCancelable(this.params.cancelable);
            dialog.setCanceledOnTouchOutside(this.params.cancelable);
            // A null cancel listener is passed straight on, while the key listener below is set
            // only when one was given.
            dialog.setOnCancelListener(this.params.onCancelListener);
            if (this.params.onKeyListener != null) {
                dialog.setOnKeyListener(this.params.onKeyListener);
            }
            return dialog;
        }

        public HBAlertDialog show() {
            // Each call builds a new dialog from the same params, so calling show() twice opens
            // two dialogs.
            HBAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
