/*
 * Shows a bar of four sort columns and tracks which one is active and in which direction,
 * reporting each change to an optional listener. A click on any column goes to onClick. onClick
 * first repaints all four columns as unselected, then calls setSortStatus to update sortType and
 * sortOrder, then repaints the clicked column with the new order. setSortStatus holds the toggle
 * rules and fires the listener, while applySortStyle only sets the text color and the end-side
 * arrow. The view starts on the combined column, which has no direction.
 */
package com.valsaro.beifanli.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.beifanli.home.R;

public class GuessULikeSortView extends FrameLayout implements View.OnClickListener {
    /**
     * Column ids passed to setSortStatus and reported to the listener; the combined column is the
     * only one that never toggles direction.
     */
    public static final int SORT_TYPE_COMBINE = 1;
    public static final int SORT_TYPE_PRICE = 2;
    public static final int SORT_TYPE_SALE_COUNT = 3;
    public static final int SORT_TYPE_REBATE = 4;

    /**
     * Ascending and descending toggle on repeat clicks, UNSET marks the combined column and draws
     * no arrow, and UNDEFINE draws the neutral arrow on an inactive column.
     */
    public static final int SORT_ORDER_ASC = 1;
    public static final int SORT_ORDER_DES = 2;
    public static final int SORT_ORDER_UNSET = -1;
    public static final int SORT_ORDER_UNDEFINE = 0;

    private TextView combineView;
    private TextView priceView;
    private TextView saleCountView;
    private TextView rebateView;

    private int sortType = SORT_TYPE_COMBINE;
    /**
     * Stays UNDEFINE after construction, because the constructor's setSortStatus call takes the
     * early return for an already-combined type; it becomes UNSET only when combined is chosen
     * again after another column.
     */
    private int sortOrder = SORT_ORDER_UNDEFINE;

    private OnClickSortListener sortListener;

    public GuessULikeSortView(Context context) {
        super(context);
        initViews();
    }

    public GuessULikeSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GuessULikeSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns this for chaining; it is set after construction, so the constructor's initial
     * setSortStatus never reaches a listener.
     */
    public GuessULikeSortView setOnClickSortListener(OnClickSortListener listener) {
        sortListener = listener;
        return this;
    }

    private void initViews() {
        inflate(getContext(), R.layout.include_sort_view, this);
        combineView = findViewById(R.id.tvCombine);
        priceView = findViewById(R.id.tvPrice);
        saleCountView = findViewById(R.id.tvSaleCount);
        rebateView = findViewById(R.id.tvRebate);
        combineView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        saleCountView.setOnClickListener(this);
        rebateView.setOnClickListener(this);

        // Has no effect here since sortType already starts as combined; the next line paints that
        // column as selected with no arrow.
        this.setSortStatus(SORT_TYPE_COMBINE);
        applySortStyle(combineView, true, SORT_ORDER_UNSET);
    }

    public int getSortType() {
        return sortType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSortTypeName() {
        String sortTypeName = getSortType() == SORT_TYPE_PRICE ? "" :
                getSortType() == SORT_TYPE_REBATE ? "" :
                        getSortType() == SORT_TYPE_SALE_COUNT ? "" : "";
        return sortTypeName;
    }

    public String getSortOrderName() {
        return getSortOrder() == SORT_ORDER_ASC ? "" : "";
    }

    /**
     * The same column again toggles direction, except combined, which returns without notifying; a
     * new column starts descending, or UNSET for combined. Example from price descending: clicking
     * price gives ascending, clicking it again gives descending, clicking sale count gives sale
     * count descending.
     */
    public void setSortStatus(int changedType) {
        if (sortType == changedType) {
            if (sortType == SORT_TYPE_COMBINE)
                return;
            if (sortOrder == SORT_ORDER_ASC) {
                sortOrder = SORT_ORDER_DES;
            } else {
                sortOrder = SORT_ORDER_ASC;
            }
        } else {
            sortType = changedType;
            if (changedType == SORT_TYPE_COMBINE) {
                sortOrder = SORT_ORDER_UNSET;
            } else {
                sortOrder = SORT_ORDER_DES;
            }
        }
        if (sortListener != null) {
            sortListener.onSortChanged(sortType, sortOrder);
        }
    }

    @Override
    public void onClick(View v) {
        // Resets every column first so only the clicked one ends up highlighted; inactive columns
        // other than combined get the neutral arrow, and combined gets none.
        applySortStyle(combineView, false, SORT_ORDER_UNSET);
        applySortStyle(priceView, false, SORT_ORDER_UNDEFINE);
        applySortStyle(saleCountView, false, SORT_ORDER_UNDEFINE);
        applySortStyle(rebateView, false, SORT_ORDER_UNDEFINE);
        if (v == combineView) {
            setSortStatus(SORT_TYPE_COMBINE);
            applySortStyle(combineView, true, SORT_ORDER_UNSET);
        } else if (v == priceView) {
            setSortStatus(SORT_TYPE_PRICE);
            // The order is read after setSortStatus so the arrow shows the new direction.
            applySortStyle(priceView, true, sortOrder);
        } else if (v == saleCountView) {
            setSortStatus(SORT_TYPE_SALE_COUNT);
            applySortStyle(saleCountView, true, sortOrder);
        } else if (v == rebateView) {
            setSortStatus(SORT_TYPE_REBATE);
            applySortStyle(rebateView, true, sortOrder);
        }
    }

    private void applySortStyle(TextView textView, boolean selected, int sortOrder) {
        if (selected) {
            textView.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.gray_333333));
        }
        // The parameter shadows the field: descending picks the down arrow, ascending the up
        // arrow, UNDEFINE the neutral one, and anything else, such as UNSET, gives null, which
        // clears the drawable.
        Drawable drawable = sortOrder == SORT_ORDER_DES ?
                getContext().getResources().getDrawable(R.drawable.ic_sort_down) :
                sortOrder == SORT_ORDER_ASC ?
                        getContext().getResources().getDrawable(R.drawable.ic_sort_up) :
                        sortOrder == SORT_ORDER_UNDEFINE ?
                                getContext().getResources().getDrawable(R.drawable.ic_sort_default) : null;
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public interface OnClickSortListener {
        void onSortChanged(int sortType, int sortOrder);
    }
}
