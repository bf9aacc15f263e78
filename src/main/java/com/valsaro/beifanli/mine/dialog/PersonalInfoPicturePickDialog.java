/*
 * A bottom-sheet dialog that offers album, camera and cancel choices for picking a picture.
 * initView must run first because it inflates the layout and fills the view fields that the two
 * listener setters use. Cancel always dismisses the sheet, while the album and camera actions come
 * from the caller, and every method returns this so calls can be chained.
 */
package com.valsaro.beifanli.mine.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valsaro.beifanli.mine.R;

public class PersonalInfoPicturePickDialog extends BottomSheetDialog {
    private View contentView;
    private View albumView;
    private View cameraView;
    private View cancelView;


    public PersonalInfoPicturePickDialog(Context context) {
        super(context);
    }

    public PersonalInfoPicturePickDialog initView() {
        // With a null root the layout's own root params are dropped, which is why full width and
        // wrap-content height are set explicitly on the next line.
        contentView = getLayoutInflater().inflate(R.layout.layout_store_picture_dialog, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        albumView = contentView.findViewById(R.id.tv_from_album);
        cameraView = contentView.findViewById(R.id.tv_from_camera);
        cancelView = contentView.findViewById(R.id.tv_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoPicturePickDialog.this.dismiss();
            }
        });
        setContentView(contentView);

        return this;
    }


    /**
     * Only the listener is set here; the sheet stays open after an album tap unless the listener
     * dismisses it.
     */
    public PersonalInfoPicturePickDialog setAlbumListener(View.OnClickListener listener) {
        albumView.setOnClickListener(listener);
        return this;
    }

    public PersonalInfoPicturePickDialog setCameraListener(View.OnClickListener listener) {
        cameraView.setOnClickListener(listener);
        return this;
    }
}
