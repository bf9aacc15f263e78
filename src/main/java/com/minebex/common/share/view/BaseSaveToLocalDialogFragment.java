/*
 * A dialog base for saving shared pictures. Callers inject a share model and an optional header
 * JSON here, and bitmaps, channels and callbacks through the abstract setters, before the dialog
 * is shown. Subclasses call addHeaderView while building their layout. The header registry's
 * factory is cleared whenever the view is torn down.
 */
package com.minebex.common.share.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.util.SaveImageCallback;
import com.minebex.common.share.util.SavePictureHeaderRegistry;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseSaveToLocalDialogFragment extends DialogFragment {

    public JSONObject mSavePictureHeaderModel;
    protected ShareModel mShareModel;

    public void setShareModel(ShareModel shareModel) {
        mShareModel = shareModel;
    }

    public void setSavePictureHeaderModel(JSONObject savePictureHeaderModel) {
        mSavePictureHeaderModel = savePictureHeaderModel;
    }

    /**
     * Asks SavePictureHeaderRegistry to build a header from the current activity and the header
     * model. When it returns null, nothing is added and the container stays empty.
     */
    protected void addHeaderView(ViewGroup viewGroup) {
        View headerView = SavePictureHeaderRegistry.createHeader(getActivity(), mSavePictureHeaderModel);
        if (headerView != null) {
            viewGroup.addView(headerView);
        }
    }

    public abstract void setBitmap(Bitmap bitmap);

    public abstract void setBitmapList(List<Bitmap> bitmapList);

    public abstract void setChannels(String channels);

    public abstract void setSaveImageCallback(SaveImageCallback saveImageCallback);

    public abstract void setOnShareListener(Platform.OnShareListener onShareListener);

    public abstract void setShareCallBack(Platform.ShareCallBack shareCallBack);

    /**
     * Any exception from the superclass dismissal is caught and only printed, so click handlers
     * can dismiss without a crash.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass teardown and clears the registry's factory on every view
        // destruction, so each new view starts without it.
        SavePictureHeaderRegistry.clearFactory();
    }
}
