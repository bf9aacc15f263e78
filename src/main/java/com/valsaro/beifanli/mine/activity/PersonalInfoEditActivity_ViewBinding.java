/*
 * Assigns each of the activity's view fields from a view found by id in a source view, by default
 * the window's decor view, and clears them all on unbind. Each lookup passes a field description
 * for error messages, and mBtnDelete is looked up as a plain View. unbind may run only once: a
 * second call throws IllegalStateException because target is already null.
 */
package com.valsaro.beifanli.mine.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.valsaro.beifanli.mine.R;

public class PersonalInfoEditActivity_ViewBinding implements Unbinder {
    private PersonalInfoEditActivity target;

    public PersonalInfoEditActivity_ViewBinding(PersonalInfoEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PersonalInfoEditActivity_ViewBinding(PersonalInfoEditActivity target, View source) {
        this.target = target;
        target.mHbTopBar = Utils.findRequiredViewAsType(source, R.id.hb_topbar, "field 'mHbTopBar'", HBTopbar.class);
        target.mEtInfo = Utils.findRequiredViewAsType(source, R.id.edt_info, "field 'mEtInfo'", EditText.class);
        target.mBtnDelete = Utils.findRequiredView(source, R.id.iv_delete, "field 'mBtnDelete'");
        target.mRlQrcode = Utils.findRequiredViewAsType(source, R.id.rl_qrcode, "field 'mRlQrcode'", RelativeLayout.class);
        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
    }

    @Override
    public void unbind() {
        PersonalInfoEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHbTopBar = null;
        target.mEtInfo = null;
        target.mBtnDelete = null;
        target.mRlQrcode = null;
        target.mIvIcon = null;
        target.mIvAdd = null;
    }
}
