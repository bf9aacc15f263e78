/*
 * Binds the activity's eight view fields to views found by ID, and clears them again on unbind.
 * Each lookup uses the required-view helper with the field name as its error label. unbind nulls
 * the stored target first, which makes a second call throw.
 */
package com.valsaro.beifanli.mine.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.valsaro.minebex.views.CircleImageView;
import com.valsaro.beifanli.mine.R;

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  private PersonalInfoActivity target;

  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target, View source) {
    this.target = target;

    // Each lookup checks the found view's type against the declared field type.
    target.mHbTopBar = Utils.findRequiredViewAsType(source, R.id.hb_topBar, "field 'mHbTopBar'", HBTopbar.class);
    target.mRLAvatar = Utils.findRequiredViewAsType(source, R.id.rl_avatar, "field 'mRLAvatar'", RelativeLayout.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mRlNickname = Utils.findRequiredViewAsType(source, R.id.rl_nickname, "field 'mRlNickname'", RelativeLayout.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mRlWetChatId = Utils.findRequiredViewAsType(source, R.id.rl_wet_chat_id, "field 'mRlWetChatId'", RelativeLayout.class);
    target.mTvWetChatId = Utils.findRequiredViewAsType(source, R.id.tv_wet_chat_id, "field 'mTvWetChatId'", TextView.class);
    target.mTvCleanPersonalInfo = Utils.findRequiredViewAsType(source, R.id.tv_clean_personal_info, "field 'mTvCleanPersonalInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalInfoActivity target = this.target;
    // Because target is nulled just below, a repeated unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHbTopBar = null;
    target.mRLAvatar = null;
    target.mIvAvatar = null;
    target.mRlNickname = null;
    target.mTvNickname = null;
    target.mRlWetChatId = null;
    target.mTvWetChatId = null;
    target.mTvCleanPersonalInfo = null;
  }
}
