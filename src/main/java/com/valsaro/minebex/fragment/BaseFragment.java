/*
 * Common fragment base. onCreate sets up the application reference, an AdsLifecycleListener and a
 * fragment type read from the arguments. It offers helpers for titles, loading dialogs, sharing
 * and errors, which defer to the host when the host is a BaseActivity. Dispatched requests,
 * EventBus registration, @Releasable fields and the fragment's own loading dialog are all cleaned
 * up in onDestroyView.
 */
package com.valsaro.minebex.fragment;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minebex.common.share.view.ShareDialogAdapter;
import com.minebex.common.share.view.ShareMenuDialog;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.ad.AdsLifecycleListener;
import com.valsaro.minebex.analyse.superclass.AnalyseFragment;
import com.valsaro.minebex.annotation.Releasable;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.views.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends AnalyseFragment implements
		ShareDialogAdapter.OnShareDialogListener {

	private String mLastMsg = null;
	private LoadingDialog mLoadingDialog;
	private List<BaseApiRequest> mRequests = new ArrayList<>();
	protected View mFragmentView;
	protected Application mApp;
	protected int mFragmentType;
	protected AdsLifecycleListener mAdsProcessor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = AppGlobals.getApplication();
		mAdsProcessor = new AdsLifecycleListener(this);

		// With no arguments the type is -1. With arguments but no "fragment_key", Bundle.getInt
		// returns 0, so the two cases give different values.
		Bundle bundle = getArguments();
		if (bundle != null){
			try {
				mFragmentType = bundle.getInt("fragment_key");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mFragmentType = -1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps whatever view the superclass returns, so findViewById and onDestroyView can use
		// it.
		return mFragmentView = super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setTitle(int resourceID) {
		setTitle(getResources().getString(resourceID));
	}

	/**
	 * The host must be an AppCompatActivity because it is cast unconditionally; the title is
	 * applied only when the host has a support action bar.
	 */
	public void setTitle(String title) {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setTitle(title);
		}
	}

	@Override
	public void onStart() {
		mAdsProcessor.onStart();
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the host, but the event is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home)
			getActivity().finish();
		return super.onOptionsItemSelected(item);
	}

	protected void showLoadingDialog() {
		showLoadingDialog(R.string.loading_message);
	}

	public void showLoadingDialog(int msgId) {
		showLoadingDialog(getString(msgId), true);
	}

	public void showLoadingDialog(String msg) {
		showLoadingDialog(msg, true);
	}

	public void showLoadingDialog(int msgId, boolean cancelable) {
		showLoadingDialog(getString(msgId), cancelable);
	}

	/**
	 * With no host, nothing happens. A BaseActivity host shows its own loading dialog, and the
	 * cancelable flag is not passed on. Otherwise, a call with the same message while the dialog
	 * is showing is ignored. A different message, e.g. "Saving" while "Loading" shows, dismisses
	 * the old dialog and opens a new one.
	 */
	protected void showLoadingDialog(String msg, boolean cancelable) {
		if (getActivity() == null) {
			return;
		} else if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoadingDialog(msg);
		} else {
			if (TextUtils.equals(msg, mLastMsg) && mLoadingDialog != null && mLoadingDialog.isShowing()) {
				return;
			}
			dismissLoadingDialog();
			mLastMsg = msg;
			mLoadingDialog = new LoadingDialog(getActivity(), msg);
			mLoadingDialog.setCancelable(cancelable);
			mLoadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).dismissLoadingDialog();
		} else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	private void clearRequest() {
		for (BaseApiRequest request : mRequests) {
			request.finish();
		}
		mRequests.clear();
	}

	/**
	 * The request is recorded before dispatch, so clearRequest can finish it if the view is
	 * destroyed while it runs.
	 */
	protected void addRequestToQueue(BaseApiRequest request) {
		mRequests.add(request);
		ApiDispatcher.dispatch(request);
	}

	protected void finishRequest(BaseApiRequest request) {
		// Null is ignored. Finishing early also removes the request, so clearRequest does not
		// finish it again.
		if (request == null) {
			return;
		}
		request.finish();
		mRequests.remove(request);
	}

	public View findViewById(int id) {
		if (mFragmentView == null) {
			return null;
		}
		return mFragmentView.findViewById(id);
	}

	@Override
	public void onDestroyView() {
		clearRequest();
		mFragmentView = null;

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		// A reflection failure is only printed, so the loading dialog is still dismissed
		// afterwards.
		try {
			releaseViews();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		dismissLoadingDialog();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mAdsProcessor.requestAll();
		mAdsProcessor = null;
        super.onDestroy();
    }

	@Override
	public void onDetach() {
		// androidx's performDetach destroys and renews mChildFragmentManager after onDetach: it must not be nulled here
		super.onDetach();
	}

	private void releaseViews() throws IllegalAccessException {
		for (Class<?> cls = getClass(); BaseFragment.class != cls; cls = cls.getSuperclass()) {
			for (Field f : cls.getDeclaredFields()) {
				if (f.isAnnotationPresent(Releasable.class)) {
					boolean accessable = f.isAccessible();
					if (accessable) {
						f.set(this, null);
					} else {
						f.setAccessible(true);
						f.set(this, null);
						f.setAccessible(false);
					}
				}
			}
		}
	}

	/**
	 * Exceptions are forwarded only to a BaseActivity host; with any other host, or none, they are
	 * dropped.
	 */
	public void handleException(Exception e) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).handleException(e);
		}
	}

	/**
	 * This fragment is the dialog's listener, so its own share callbacks receive the events; the
	 * return value is always 0.
	 */
	protected int showShareDialog(Context context, String target) {
		ShareMenuDialog shareMenuDialog = new ShareMenuDialog();
		shareMenuDialog.showShareDialog(context, target, this);
		return 0;
	}

	/**
	 * Forwards to the host with a null final argument, and does nothing unless the host is a
	 * BaseActivity.
	 */
	protected void shareToPlatform(final int platform, final String shareTarget,
			final String pictInfo, final String pid, final String title,
			final String description, final int welfareShare) {
		FragmentActivity activty = getActivity();
		if(activty!=null && activty instanceof BaseActivity){
			((BaseActivity)activty).shareToPlatform(platform, shareTarget, pictInfo, pid, title, description, welfareShare,null);
		}
	}

	/**
	 * Empty, so share dialog clicks and dismissals have no effect unless a subclass overrides
	 * these methods.
	 */
	@Override
	public void onShareDialogClick(int position) {

	}


	@Override
	public void onShareDialogDismiss() {

	}
}
