/*
 * Dialog fragment base that records each request passed to addRequestToQueue before dispatching
 * it. In onDestroy it finishes every request still recorded, before the superclass runs.
 */
package com.valsaro.minebex.fragment;

import androidx.fragment.app.DialogFragment;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.net.ApiDispatcher;

import java.util.ArrayList;
import java.util.List;

public class BaseDialogFragment extends DialogFragment {


	private List<BaseApiRequest> mRequests = new ArrayList<>();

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

	/**
	 * Finishing early also removes the request, so onDestroy does not finish it a second time.
	 */
	protected void finishRequest(BaseApiRequest request) {
		request.finish();
		mRequests.remove(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		clearRequest();
		super.onDestroy();
	}

}
