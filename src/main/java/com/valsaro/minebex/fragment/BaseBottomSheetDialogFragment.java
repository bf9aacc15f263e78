/*
 * Bottom-sheet fragment base that tracks the API requests it dispatches and reports dismissal to
 * an optional listener. Subclasses dispatch with addRequestToQueue and may end a request early
 * with finishRequest, which also drops it from the list; any still recorded are finished in
 * onDestroy.
 */
package com.valsaro.minebex.fragment;

import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.net.ApiDispatcher;

import java.util.ArrayList;
import java.util.List;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

	private List<BaseApiRequest> mRequests = new ArrayList<BaseApiRequest>();

	private void clearRequest() {
		for (BaseApiRequest request : mRequests) {
			request.finish();
		}
		mRequests.clear();
	}

	protected void addRequestToQueue(BaseApiRequest request) {
		mRequests.add(request);
		ApiDispatcher.dispatch(request);
	}

	protected void finishRequest(BaseApiRequest request) {
		request.finish();
		mRequests.remove(request);
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener runs after the superclass has handled the dismissal, and only if one was
		// set.
		super.onDismiss(dialog);
		if (mDismissListener != null) {
			mDismissListener.onDismissed();
		}
	}

	@Override
	public void onDestroy() {
		clearRequest();
		super.onDestroy();
	}

	public interface OnDismissListener {
		void onDismissed();
	}

	private OnDismissListener mDismissListener;

	public void setOnDismissListener(OnDismissListener listenr) {
		mDismissListener = listenr;
	}


}
