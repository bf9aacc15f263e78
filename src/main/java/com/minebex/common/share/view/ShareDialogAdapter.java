/*
 * Feeds a share menu grid or list from two parallel arrays of string and drawable resource ids.
 * Each row shows one title and icon, and a tap passes getPlatformType of that title to the
 * listener and then closes the dialog if one was given. getPlatformType maps the known menu title
 * ids to fixed int codes.
 */
package com.minebex.common.share.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.common.share.R;
import com.minebex.common.share.util.ShareResources;

public class ShareDialogAdapter extends BaseAdapter {

    /**
     * titleIds and iconIds are read at the same index, so iconIds must be at least as long as
     * titleIds or bindView goes out of bounds.
     */
    private Integer[] titleIds;
    private Integer[] iconIds;
    private Dialog dialog;

    public interface OnShareDialogListener {
        void onShareDialogClick(int platformId);

        void onShareDialogDismiss();
    }

    private OnShareDialogListener listener;

    public ShareDialogAdapter(Dialog dialog, Integer[] titleIds, Integer[] iconIds, OnShareDialogListener listener) {
        this.titleIds = titleIds;
        this.iconIds = iconIds;
        this.listener = listener;
        this.dialog = dialog;
    }

    /**
     * This constructor does not use the context and leaves dialog null, so taps only notify the
     * listener and close nothing.
     */
    public ShareDialogAdapter(Context context, Integer[] titleIds, Integer[] iconIds, OnShareDialogListener listener) {
        this.titleIds = titleIds;
        this.iconIds = iconIds;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null title array gives an empty list instead of failing.
        return titleIds == null ? 0 : titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // The item layout comes from ShareResources at inflate time; views are reused through
            // the ViewHolder stored in the tag, so findViewById runs only once per row view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(ShareResources.getInstance().getItemLayout(), null);
            vh.iconView = (ImageView) convertView.findViewById(R.id.iv_dialog_share);
            vh.titleView = (TextView) convertView.findViewById(R.id.tv_dialog_share);
            vh.itemView = convertView;
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bindView(vh, position);
        return convertView;
    }

    private void bindView(ViewHolder vh, final int position) {
        vh.titleView.setText(titleIds[position]);
        vh.iconView.setImageResource(iconIds[position]);
        // The click listener is set again on every bind, because a reused view may now stand for
        // another position.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareDialogClick(getPlatformType(titleIds[position]));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Compares the title string id with each known menu entry in turn and returns its code, e.g.
     * share_menu_savepicture gives 11; any title not listed gives 0.
     */
    public static int getPlatformType(int titleId) {
        if (titleId == R.string.share_menu_timeline
            ) {
            return 3;
        } else 		if (titleId == R.string.share_menu_weixin
                ) {
            return 2;
        } else 		if (titleId == R.string.share_menu_qzone
                ) {
            return 1;
        } else 		if (titleId == R.string.share_menu_qq
                ) {
            return 5;
        } else if (titleId == R.string.share_menu_weibo
                ) {
            return 4;
        } else if (titleId == R.string.share_menu_copy
                ) {
            return 6;
        }else 		if (titleId == R.string.share_menu_message
            ) {
            return 8;
        } else 		if (titleId == R.string.share_menu_home

            ) {
            return 7;
        } else 		if (titleId == R.string.share_menu_erweima) {
            return 13;
        } else 		if (titleId == R.string.share_menu_savepicture) {
            return 11;
        } else 		if (titleId == R.string.share_menu_weixinxiaochengxu) {
            return 12;
        } else if(titleId == R.string.share_menu_open_wechat){
            return 15;
        }else if(titleId == R.string.share_menu_long_screenshoot){
            return 16;
        }
        return 0;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        View itemView;
    }
}
