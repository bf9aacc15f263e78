/*
 * Shows a modal dialog asking the user to confirm binding an inviter's code. It fills the avatar,
 * name and offer code from inviteConfirmInfo.data and attaches the caller's listeners to the two
 * buttons. Nothing here dismisses the dialog, so the listeners must do it.
 */
package com.valsaro.beifanli.mine.account.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.beifanli.base.imageload.ImageLoader;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.model.InviteConfirmInfo;

public class ConfirmInviterDialog extends Dialog {
    public ConfirmInviterDialog(final Context context, InviteConfirmInfo inviteConfirmInfo, View.OnClickListener confirmLisener, View.OnClickListener cancelLisener) {
        super(context, R.style.HBCustomContentDialogTheme);
        setContentView(R.layout.dialog_confirm_inviter);
        // Neither the back key nor a tap outside closes the dialog, so only the two buttons end
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        TextView tvInviterName = (TextView) findViewById(R.id.tvRecommendInviterName);
        TextView tvInviterCode = (TextView) findViewById(R.id.tvCode);
        TextView btNegative = (TextView) findViewById(R.id.btNegative);
        TextView btPositive = (TextView) findViewById(R.id.btPositive);
        // inviteConfirmInfo and its data must be non-null. The avatar is drawn as a circle and
        // shows app_icon_circle as a placeholder.
        new ImageLoader().setContext(context).setImageUrl(inviteConfirmInfo.data.avatar)
                .setPlaceHolder(new ImageLoader.PlaceHolder(R.drawable.app_icon_circle)).setCircle(true)
                .load(ivAvatar);
        // Only the name is wrapped in the coloured font tag; the text around it keeps the
        // TextView's own colour.
        tvInviterName.setText(Html.fromHtml("确认绑定<font color=\"#FF4119\">" + inviteConfirmInfo.data.name + "</font>的邀请码"));
        tvInviterCode.setText("邀请码：" + inviteConfirmInfo.data.offerCode);
        btPositive.setOnClickListener(confirmLisener);
        btNegative.setOnClickListener(cancelLisener);

    }
}
