/*
 * A text field that shows a full-width drop-down of suggestions under itself and a tappable clear
 * icon at its right edge. Each edit is forwarded to an optional EmptyTextWatcher, sent to the
 * adapter's filter, and toggles the clear icon. When the adapter reports a change,
 * AdapterDataObserver posts a task that shows, resizes or dismisses the popup. The popup is
 * rebuilt on every show, with a footer row that dismisses it and clears the adapter's history.
 * Newlines that are typed or pasted become spaces through an appended input filter.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valsaro.minebex.adapter.AutoCompleteListAdapter;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.PopupWindowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 带自动补全匹配的EditText
 *	此EditText自带了clearbutton.
 */
public class AutoCompleteEditText extends EditText {
	/*popupListView Adapter*/
	protected BaseAdapter mAdapter;
	/**
	 * Null until the first showPopupWindow call, then replaced by a new window on every later
	 * show.
	 */
	public PopupWindow mPopup;
	private AdapterDataObserver dataSetObserver;
	private ListView popupListView ;
	public static final String TEXT_KEY = "txt";

	/**
	 * Height of one row: 44dp plus one pixel, set in every constructor before anything reads it.
	 */
	private int itemHeightPx ;

    private int maxVisibleCount=4;

	/*底图*/
	private Drawable clearButtonDrawable;
	private Drawable hiddenClearDrawable;
	private boolean clearShown = false;
	private boolean clearButtonEnabled = true;
	private View.OnClickListener clearClickListener;

	/*偏移量*/
	private int popupOffsetX,popupOffsetY;

	protected EmptyTextWatcher mListener;


	public AutoCompleteEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// textWatcher is a field initializer, so it is already assigned when this constructor body
		// registers it.
		itemHeightPx = CommonUtils.dpToPx(getContext(), 44)+1 ;
		initAttrs(context, attrs, defStyle);
		addTextChangedListener(textWatcher);
		addNewlineFilter();
	}

	public AutoCompleteEditText (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		itemHeightPx = CommonUtils.dpToPx(getContext(), 44)+1 ;
		initAttrs(context,attrs,0);
		addTextChangedListener(textWatcher);
		addNewlineFilter();
	}

	public AutoCompleteEditText(Context context) {
		super(context);
		itemHeightPx = CommonUtils.dpToPx(getContext(), 44)+1 ;
		initAttrs(context, null, 0);
		addTextChangedListener(textWatcher);
		addNewlineFilter();
	}

	/**
	 * Height covers the visible rows plus one more row, matching the footer that showPopupWindow
	 * adds. With 2 items and the default limit of 4 it is 3 rows; with 10 items it stops at 5
	 * rows. An adapter must be set before this is called.
	 */
	public int getItemHight(){
		if ((mAdapter.getCount()>getVisibleCount())) {
            return  itemHeightPx*(getVisibleCount()+1) ;

		}
		else {
            return itemHeightPx*(mAdapter.getCount()+1);

		}
	}
	public void showPopupWindow() {

		// Any popup still on screen is closed first, because the new window replaces the only
		// reference to it.
		dissmissPopupWiondow();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_popup_user_info, null);
		View footerView = LayoutInflater.from(getContext()).inflate(
				R.layout.autocomplete_edit_view_footer, null);

		popupListView = (ListView) view.findViewById(R.id.popup_list) ;
		popupListView.setDividerHeight(0);
		popupListView.addFooterView(footerView);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer closes the popup and clears the adapter's history. The cast
				// means the adapter must be an AutoCompleteListAdapter.
				dissmissPopupWiondow();
				((AutoCompleteListAdapter)mAdapter).clearHistory();
			}
		});
		popupListView.setAdapter(mAdapter);

		int w = CommonUtils.getScreenWidth(getContext());

		int h = getItemHight();
		mPopup = new PopupWindow(view,w, h);
		// A PopupWindow needs a background for outside touches to dismiss it, and an empty
		// BitmapDrawable supplies one.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOutsideTouchable(true);
		mPopup.setAnimationStyle(R.style.popwin_anim_style);
		// Not focusable, so keyboard input keeps going to this field while the list is open.
		mPopup.setFocusable(false);

		PopupWindowUtils.showPopupAtLocation(getContext(), mPopup, this, 0,
				popupOffsetX, popupOffsetY);
	}

	public void updatePopupWindows() {

		// While the popup is showing, it is rebuilt only when the needed height changed, and an
		// unchanged height keeps the current window. When it is hidden, it is always shown.
		if (mPopup != null && mPopup.isShowing()) {
			if (getItemHight()!=mPopup.getHeight()){
				showPopupWindow();
			}

		}
       else{
		    showPopupWindow();
		}

	}

	public void dissmissPopupWiondow() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();

		}
	}

	public void setPopupPosition(int offsetX, int offsetY) {
		this.popupOffsetX = offsetX;
		this.popupOffsetY = offsetY;
	}

    public void setVisibleCount(int maxVisibleCount){//pop最大显示条目数
        this.maxVisibleCount=maxVisibleCount;
    }
    public int getVisibleCount(){
        // Limits outside 1..4 fall back to 4, so a value of 0 or 7 yields 4.
        if (maxVisibleCount > 0 && maxVisibleCount <= 4) {
            return maxVisibleCount;
        }
       return 4;
    }
	/**
	 * 设置内容适配器
	 *
	 */
	public void setAdapter(BaseAdapter Adapter) {
		// The observer is created once and moved between adapters. The old adapter is unregistered
		// so it no longer drives this popup, and a null adapter just detaches.
		if (dataSetObserver == null) {
			dataSetObserver = new AdapterDataObserver();
		} else if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataSetObserver);
		}

		mAdapter = Adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(dataSetObserver);
		}

	}

	/*监听adapter内容所发生的改变*/
	private class AdapterDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (mAdapter != null) {
				// Popup work is posted to run after the notification returns. It re-reads mAdapter
				// when it runs, so a swapped or cleared adapter is respected.
				post(new Runnable() {
					@Override
					public void run() {
						ListAdapter adapter = mAdapter;
						try {
							// A non-empty adapter shows or resizes the popup and an empty one
							// closes it. Exceptions are printed and ignored.
							if (adapter != null && adapter.getCount() > 0) {
								updatePopupWindows();
							} else {
								dissmissPopupWiondow();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@SuppressWarnings({ "deprecation", "NewApi" })
	private void initAttrs(Context context, AttributeSet attributeSet,
			int defStyle) {
		// With no attribute set nothing is read, so the clear drawable stays unset until
		// setClearButtonDrawable is called. Otherwise the drawable defaults to ic_card_delete and
		// the button defaults to enabled.
		if (attributeSet != null) {
			TypedArray a = context.obtainStyledAttributes(attributeSet,
					R.styleable.AutoCompleteEditText);
			clearButtonEnabled = a.getBoolean(
					R.styleable.AutoCompleteEditText_clearButtonEnable, true);
			if (a.hasValue(R.styleable.AutoCompleteEditText_clearButtonDrawable)) {
				clearButtonDrawable = a
						.getDrawable(R.styleable.AutoCompleteEditText_clearButtonDrawable);
				setClearButtonDrawable(clearButtonDrawable);
			}else{
				setClearButtonDrawable(R.drawable.ic_card_delete);
			}
			a.recycle();
		}
	}

	public void setClearButtonDrawable(Drawable drawable) {
		clearButtonDrawable = drawable;
		// setCompoundDrawables draws with the bounds already on the drawable, so the bounds are
		// fixed to its intrinsic size here.
		clearButtonDrawable.setBounds(0, 0,
				clearButtonDrawable.getIntrinsicWidth(),
				clearButtonDrawable.getIntrinsicHeight());
		// Replaces any padding from the layout with 5 pixels on every side.
		setPadding(5,5,5,5);
	}

	public void setClearButtonDrawable(int resId) {
		setClearButtonDrawable(getResources().getDrawable(resId));
	}

	public void setClearButtonVisible(boolean visible) {
		// Reset first, so a disabled clear button, or a view that returned no drawables, is
		// recorded as hidden.
		clearShown = false;
		if (clearButtonEnabled) {
			// hiddenClearDrawable is never assigned in this class, so hiding puts null in the
			// right slot and removes the icon. The left, top and bottom drawables are kept.
			Drawable toShow = visible ? clearButtonDrawable
					: hiddenClearDrawable;
			Drawable[] compoundDrawables = getCompoundDrawables();
			if (compoundDrawables != null) {
				setCompoundDrawables(compoundDrawables[0],
						compoundDrawables[1], toShow, compoundDrawables[3]);
				clearShown = visible;
			}
		}
	}

	public void setClearButtonClickListener(View.OnClickListener listener) {
		clearClickListener = listener;
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap zone is the strip right of the icon's left edge: a width of 600, a right padding
		// of 5 and an icon 40 wide give x > 555.
		boolean checkClear = clearButtonDrawable != null && event.getX() > getWidth() - getPaddingRight()- clearButtonDrawable.getIntrinsicWidth();
		if (clearShown && checkClear) {
			// Acts only when the finger lifts, and with no listener the text is cleared. The event
			// still goes on to the base class, so normal editing continues.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (clearClickListener != null) {
					clearClickListener.onClick(this);
				} else {
					setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}


	public void setTextChangeListener(EmptyTextWatcher listener){
		mListener = listener;
	}


	/*文本编辑监听*/
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (mListener != null){
				mListener.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mListener != null){
				mListener.onTextChanged(s, start, before, count);
			}

			// Filtering goes through the adapter's Filter, which requires an
			// AutoCompleteListAdapter. The popup then follows only through AdapterDataObserver
			// when the adapter reports a change.
			if (mAdapter != null) {
				((AutoCompleteListAdapter)mAdapter).getFilter().filter(s.toString()) ;
			}

			// The clear icon is visible exactly when the text is non-empty.
			if (clearButtonEnabled) {
				if (TextUtils.isEmpty(s)) {
					setClearButtonVisible(false);
				} else {
					setClearButtonVisible(true);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mListener != null){
				mListener.afterTextChanged(s);
			}
		}
	};

	/*自带过滤其实现换行过滤*/
	private void addNewlineFilter() {
		InputFilter newLineFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Each inserted chunk has every newline replaced by a space. Text without newlines
				// passes through unchanged.
				if (source == null) {
					return null;
				} else if (source.toString().contains("\n")) {
					return source.toString().replaceAll("\n", " ");
				} else {
					return source;
				}
			}
		};

		// Existing filters keep their order and run before the newline filter.
		InputFilter[] oldFilters = this.getFilters();
		List<InputFilter> newFilters = new ArrayList<InputFilter>();
		if(oldFilters!=null){
			newFilters.addAll(Arrays.asList(oldFilters));
		}
		newFilters.add(newLineFilter);

		this.setFilters(newFilters.toArray(oldFilters));
	}

	/**
	 * 监听文本编辑具体事件
	 */
	public static class EmptyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
