/*
 * Shows a cancellable dialog with an image loaded from gotoUrl. It closes through the close view
 * or Back, but not by touching outside.
 */
package com.valsaro.beifanli.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsaro.beifanli.home.R;

public class WaitFanliDialog extends Dialog {

    public WaitFanliDialog(Context context, String gotoUrl) {
        super(context, R.style.HBCustomContentDialogTheme);
        setContentView(R.layout.dialog_wait_fanli);

        ImageView ivGoto = (ImageView) findViewById(R.id.ivGoto);

        findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // gotoUrl is only used as the image source, and no click handler is set on the image.
        Glide.with(context).load(gotoUrl).into(ivGoto);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

    }

}
