/*
 * Shows recommended inviters as rows with a checkbox, avatar, nickname and invite code, and makes
 * the rows behave as a single-choice group. The selection is kept only in each item's checked
 * field, so every row's listener reads and rewrites the shared list from getData(). Ticking an
 * unchecked row marks that item alone as checked and redraws the whole list. On that redraw the
 * chosen row is bound with a disabled box, so the user can move the choice but never clear it.
 */
package com.valsaro.beifanli.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.base.imageload.ImageLoader;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.model.InviterInfo;

import java.util.HashMap;
import java.util.List;

public class LoginInviteRecAdapter extends PageRecyclerViewAdapter<InviterInfo.RecomInviterBean> {
    public LoginInviteRecAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while passing
        // parent still gives the row layout params from the list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_login_invite_rec,
                parent, false);
        return new VH(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        // The cast holds because onCreateItemViewHolder only ever returns VH.
        VH vh = (VH) baseViewHolder;
        InviterInfo.RecomInviterBean inviter = getData().get(position);

        //没选中的邀请人才能选，选中的禁选
        vh.checkBox.setEnabled(false);
        // The box shows the model's flag before any listener is set in this bind, so the flag in
        // the data decides what is drawn.
        vh.checkBox.setOnCheckedChangeListener(null);
        vh.checkBox.setChecked(inviter.checked);
        // Only an unchecked row gets a listener, and the checked row stays disabled, so once an
        // inviter is chosen one always stays selected.
        if (!inviter.checked) {
            vh.checkBox.setEnabled(true);
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (int i = 0; i < getData().size(); i++) {
                            // Compares by identity: with rows A, B (checked) and C, ticking C
                            // leaves A=false, B=false and C=true.
                            getData().get(i).checked = (getData().get(i) == inviter);
                        }
                        // A full redraw is needed because the previously chosen row may be
                        // anywhere in the list and must be bound again as unchecked and enabled.
                        notifyDataSetChanged();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("e_name", "有推荐_切换选择推荐点击");
                        PageTracker.getInstance().sendGlobalEvent("event_click", map);
                    }
                }
            });
        }else{
            vh.checkBox.setEnabled(false);
        }
        //用户头像
        new ImageLoader().setContext(context).setImageUrl(inviter.avatar).setPlaceHolder
                (new ImageLoader.PlaceHolder(R.drawable.app_icon_circle)).setCircle(true).load(vh
                .avatarView);
        //邀请码
        vh.codeView.setText("邀请码：" + inviter.offerCode);
        vh.nameView.setText(inviter.nick);
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the view tree
     * each time.
     */
    public class VH extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private ImageView avatarView;
        private TextView nameView;
        private TextView codeView;

        public VH(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbRecommend);
            avatarView = view.findViewById(R.id.ivRecommendInviterAvatar);
            nameView = view.findViewById(R.id.tvRecommendInviterName);
            codeView = view.findViewById(R.id.tvRecommendInviterCode);
        }
    }
}
