/*
 * Shows one animated GIF page, chosen by the "resId" argument, and plays it only while the page is
 * visible to the user. Visibility arrives through setUserVisibleHint, which may come before or
 * after the view exists, so it is kept in mVisible. onCreateView reads that flag to stop a freshly
 * loaded GIF on a hidden page, while later hints restart or stop the drawable directly. The
 * animation is stopped again on destroy, and the lifecycle callbacks log the page position.
 */
package com.valsaro.beifanli.compat.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valsaro.beifanli.compat.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashIntroduceFragment extends Fragment {

    private static final String TAG = "SplashIntroduceFragment";

    private GifImageView mIvPic;
    /**
     * Null until onCreateView decodes a GIF; both play and stop helpers check for null, so hints
     * that arrive earlier do no harm.
     */
    private GifDrawable mGifDrawable;
    private boolean mVisible;
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_splash_introduce, container, false);
        mIvPic = view.findViewById(R.id.ivPic);

        Bundle bundle = getArguments();
        // -1 marks a missing resource and only a positive id is decoded, so a missing bundle or
        // "resId" leaves the image view empty.
        int resId = -1;
        if (bundle != null) {
            resId = bundle.getInt("resId", -1);
            mPosition = bundle.getInt("position", -1);
        }
        if (resId > 0) {
            try {
                mGifDrawable = new GifDrawable(getResources(), resId);
            } catch (IOException e) {
                // If decoding fails, the exception is only printed, mGifDrawable stays null and
                // the view shows nothing.
                e.printStackTrace();
            }
            if (mGifDrawable != null) {
                mIvPic.setImageDrawable(mGifDrawable);
                // A loop count of 0 makes the GIF repeat without end.
                mGifDrawable.setLoopCount(0);
                // A newly set GIF plays on its own, so it is stopped at once when the page was not
                // marked visible beforehand.
                if (!mVisible) {
                    doStop();
                }
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGifDrawable != null) {
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
    }

    private void doResume() {
        if (mGifDrawable != null) {
            // Rewinds to the first frame, so the page replays from the start each time it becomes
            // visible.
            mGifDrawable.reset();
            mGifDrawable.start();
        }
    }

    private void doStop() {
        if (mGifDrawable != null) {
            mGifDrawable.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so that onCreateView can honour a hint that arrived before the drawable existed.
        mVisible = isVisibleToUser;
        if (isVisibleToUser) {
            doResume();
        } else {
            doStop();
        }
        Log.i(TAG, "onHiddenChanged:  position "+mPosition +" isVisibleToUser " + isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause:  position "+mPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume:  position "+mPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doStop();
        Log.i(TAG, "onDestroy:  position "+mPosition);
    }


}
