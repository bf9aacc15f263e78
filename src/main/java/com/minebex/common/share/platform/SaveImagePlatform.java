/*
 * Saves one or several bitmaps by handing them to a dialog fragment. The model picks a single- or
 * multi-picture fragment, which receives the model, the callbacks, channels and picture header,
 * and is then added to the host activity's fragment manager. The host must be an
 * AppCompatActivity; a missing model or missing bitmaps only shows a toast.
 */
package com.minebex.common.share.platform;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareUtils;
import com.minebex.common.share.view.BaseSaveToLocalDialogFragment;
import com.minebex.common.share.view.SaveMultiPictureToLocalFragment;
import com.minebex.common.share.view.SavePictureToLocalDialogFragment;

/**
 * Function: 保存图片
 */
public class SaveImagePlatform extends Platform {
    @Override
    public void login(Context context) {

    }

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        // Any other context type fails with a RuntimeException instead of a toast.
        if (context instanceof AppCompatActivity) {
            if (model == null) {
                ShareUtils.showToast(context, "保存图片失败");
                return;
            }
            BaseSaveToLocalDialogFragment saveToLocalDialogFragment = null;
            if (model.multiPicture){
                // An empty list is treated the same as a null one.
                if (model.bitmaps == null || model.bitmaps.isEmpty()) {
                    ShareUtils.showToast(context, "保存图片失败");
                    return;
                }
                saveToLocalDialogFragment = new SaveMultiPictureToLocalFragment();
                ((SaveMultiPictureToLocalFragment)saveToLocalDialogFragment).setBitmapList(model.bitmaps);
            } else {
                if (model.bitmap == null) {
                    ShareUtils.showToast(context, "保存图片失败");
                    return;
                }
                saveToLocalDialogFragment = new SavePictureToLocalDialogFragment();
                ((SavePictureToLocalDialogFragment)saveToLocalDialogFragment).setBitmap(model.bitmap);
            }
            saveToLocalDialogFragment.setSaveImageCallback(model.saveCallback);
            // This method reports no result itself; the listener and callback are only handed to
            // the fragment.
            saveToLocalDialogFragment.setOnShareListener(shareListener);
            saveToLocalDialogFragment.setShareCallBack(shareCallBack);
            saveToLocalDialogFragment.setChannels(model.channels);
            saveToLocalDialogFragment.setSavePictureHeaderModel(model.pictureHeader);
            saveToLocalDialogFragment.setShareModel(model);

            // The fragment is tagged with its simple class name and committed with state loss
            // allowed, so a commit after the activity has saved its state does not throw; any
            // other failure is only printed.
            try {
                ((AppCompatActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .add(saveToLocalDialogFragment, saveToLocalDialogFragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            throw new RuntimeException("保存图片功能中 context 对象须为AppCompatActivity类型！");
        }
    }

    @Override
    public void release(Context context) {

    }

}
