/*
 * Shows a row of up to maxAvatarCount overlapping circular avatars followed by one single-line
 * gray text. initAttributes reads sizes from XML attributes, then creates one hidden
 * CircleImageView per slot and finally the text view, so the avatars occupy indexes 0 to
 * maxAvatarCount - 1 and the text comes last. update fills the first slots from a URL list, hides
 * the rest and sets the text; a null or empty list hides the whole view. The pixel sizes are also
 * saved and restored with instance state.
 */
package com.valsaro.minebex.bizview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DefaultImages;
import com.valsaro.minebex.views.CircleImageView;

import java.util.List;

public class PintuanAvatarView extends LinearLayout {
    /**
     * Default slot count when the maxAvatarCount attribute is absent; slots are created once and
     * never grow, so URLs beyond the slot count are ignored by update.
     */
    public static final int MAX_AVATAR_COUNT = 6;
    public static final int DEFAULT_OVERLAY_MARGIN = 4;
    public static final float DEFAULT_AVATAR_RADIUS = 10.5f;
    public static final int DEFAULT_AVATAR_BORDER_WIDTH = 4;
    public static final int DEFAULT_AVATAR_TEXT_MARGIN = 8;

    private AppCompatTextView saleInfoText;

    private int maxAvatarCount;
    private int overlayWidth;
    private int avatarSize;
    private int textMarginLeft;
    private int borderWidth;

    public PintuanAvatarView(Context context) {
        this(context, null);
    }

    public PintuanAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PintuanAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        overlayWidth = CommonUtils.dpToPx(DEFAULT_OVERLAY_MARGIN);
        // Dp defaults converted to px; the styled attributes read below replace them when present.
        avatarSize = CommonUtils.dpToPx(DEFAULT_AVATAR_RADIUS);
        textMarginLeft = CommonUtils.dpToPx(DEFAULT_AVATAR_TEXT_MARGIN);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PintuanAvatarView);
        maxAvatarCount = typedArray.getInt(R.styleable.PintuanAvatarView_maxAvatarCount, MAX_AVATAR_COUNT);
        overlayWidth = (int) typedArray.getDimension(R.styleable.PintuanAvatarView_avatarOverlay, overlayWidth);
        avatarSize = (int) typedArray.getDimension(R.styleable.PintuanAvatarView_avatarRadius, avatarSize);
        borderWidth = (int) typedArray.getDimension(R.styleable.PintuanAvatarView_avatarBorderWidth, DEFAULT_AVATAR_BORDER_WIDTH);
        typedArray.recycle();

        // one avatar view per slot that update() may fill
        for (int i = 0; i < maxAvatarCount; i++) {
            addAvatarView();
        }
        // Called after the loop so the text view is appended behind all avatar slots.
        getSaleInfoText();
    }

    public void update(List<String> avatars, String addSpace) {
        if (avatars != null && !avatars.isEmpty()) {
            setVisibility(VISIBLE);

            for (int i = 0; i < maxAvatarCount; i++) {
                // Example: with 6 slots and 3 URLs, slots 0 to 2 load images and become visible
                // while slots 3 to 5 become GONE.
                if (avatars.size() > i) {
                    CircleImageView avatarItem = getAvatarAt(i);
                    avatarItem.setVisibility(View.VISIBLE);
                    ImageLoader.with(getContext()).asCircle()
                            .placeholder(DefaultImages.AVATAR_LOADING_IMAGE)
                            .error(DefaultImages.AVATAR_DEFAULT_BOY)
                            .load(avatars.get(i))
                            .into(avatarItem);
                } else {
                    getAvatarAt(i).setVisibility(View.GONE);
                }
            }
            // The text is set only when there is at least one avatar; the else branch hides the
            // view and leaves the previous text in place.
            getSaleInfoText().setText(addSpace);
        } else {
            setVisibility(GONE);
        }
    }

    private CircleImageView addAvatarView() {
        CircleImageView avatarView = new CircleImageView(getContext());
        //Set Default.
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setBorderWidth(borderWidth);
        avatarView.setVisibility(View.GONE);

        // avatarSize holds a radius, so each avatar is a square of twice that size; its weight of
        // 16 pairs with the text's weight of 5.
        LayoutParams itemLp = new LayoutParams(avatarSize * 2, avatarSize * 2, 16.0f);
        View prior = getChildAt(0);
        // Once a CircleImageView sits at index 0, every later avatar gets a negative left margin
        // of overlayWidth so it overlaps the one before it.
        if (prior != null && prior instanceof CircleImageView) {
            itemLp.leftMargin = -overlayWidth;
        }
        int childCount = getChildCount();
        View lastView = getChildAt(childCount - 1);
        // If the text view is already last, the avatar is inserted just before it so the avatars
        // stay ahead of the text.
        if (lastView instanceof TextView) {
            addView(avatarView, childCount - 1, itemLp);
        } else {
            addView(avatarView, itemLp);

        }
        return avatarView;
    }

    public CircleImageView getAvatarAt(int index) {
        // Valid only for 0 to maxAvatarCount - 1, because the avatars occupy the first child
        // indexes and the text view follows them.
        return (CircleImageView) getChildAt(index);
    }

    private AppCompatTextView getSaleInfoText() {
        // Created on the first call and cached, so initAttributes and update share one text view.
        if (saleInfoText == null) {
            saleInfoText = new AppCompatTextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 5.0f);
            saleInfoText.setGravity(Gravity.CENTER);
            lp.leftMargin = textMarginLeft;
            saleInfoText.setSingleLine();
            saleInfoText.setLayoutParams(lp);
            saleInfoText.setTextColor(Color.parseColor("#8f8f8f"));
            saleInfoText.setTextSize(12);
            addView(saleInfoText);
        }
        return saleInfoText;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.mAvatarSize = avatarSize;
        savedState.mOverlayWidth = overlayWidth;
        savedState.mTextMarginLeft = textMarginLeft;
        // Only the three pixel sizes are kept; avatar URLs and the text are not part of the saved
        // state.
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            overlayWidth = savedState.mOverlayWidth;
            avatarSize = savedState.mAvatarSize;
            textMarginLeft = savedState.mTextMarginLeft;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private static class SavedState extends BaseSavedState {
        int mAvatarSize;
        int mOverlayWidth;
        int mTextMarginLeft;

        public SavedState(Parcel source) {
            super(source);
            // Reads in the same order writeToParcel writes (overlay, size, text margin); changing
            // one order without the other swaps the values.
            mOverlayWidth = source.readInt();
            mAvatarSize = source.readInt();
            mTextMarginLeft = source.readInt();
        }

        public SavedState(Parcelable source) {
            super(source);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mOverlayWidth);
            out.writeInt(mAvatarSize);
            out.writeInt(mTextMarginLeft);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
