package com.valsaro.beifanli.base.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;

import butterknife.ButterKnife;

/**
 * A bare screen that asks for the Taobao authorization: it shows ConfirmGoTaoBaoDialog over its
 * empty root and closes once the dialog is gone.
 */
public class RequestTaoBaoPermissionActivity extends BaseActivity {

    ViewGroup mRlRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_taobao_permission);
        ButterKnife.bind(this);
        ConfirmGoTaoBaoDialog dialog = new ConfirmGoTaoBaoDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
