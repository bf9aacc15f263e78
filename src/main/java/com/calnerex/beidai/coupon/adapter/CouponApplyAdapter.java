/*
 * Binds each coupon to a row showing its tag, limit, name and time, with a check mark on the row
 * whose id matches the selection given through setCouponId. Rows are styled by coupon_valid and
 * coupon_status, and taps are handled by the item click listener the dialog sets, not by the row's
 * checkbox.
 */
package com.calnerex.beidai.coupon.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calnerex.beidai.coupon.CouponFontLoader;
import com.calnerex.beidai.coupon.model.Coupon;
import com.calnerex.beidai.megvii.R;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;

import java.util.List;

public class CouponApplyAdapter extends PageRecyclerViewAdapter<Coupon> {
    /**
     * Must be set before binding; rows compare coupon_id against it, so 0 checks no row unless a
     * coupon has id 0.
     */
    private long selectedCouponId;

    public CouponApplyAdapter(Fragment fragment, List<Coupon> data) {
        super(fragment, data);
    }

    public void setCouponId(long selectedCouponId) {
        this.selectedCouponId = selectedCouponId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(mInflater.inflate(R.layout.beidai_layout_coupon_apply_item, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder vh = (CouponViewHolder) holder;
        Coupon coupon = mData.get(position);
        // The tag text uses the cached number font and receives null if that font failed to load.
        vh.tagView.setTypeface(CouponFontLoader.getTypeface(this.mContext));
        // Types 2 and 3 get a currency prefix whose first two characters, the sign and the space,
        // are sized at 20dp, e.g. tag 50 becomes ¥ 50.
        if (coupon.coupon_type == 3 || coupon.coupon_type == 2) {
            SpannableString length = new SpannableString("¥ " + coupon.coupon_tag);
            length.setSpan(new AbsoluteSizeSpan(20, true), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            vh.tagView.setText(length);
        } else {
            vh.tagView.setText(coupon.coupon_tag);
        }
        vh.subTitleView.setText(coupon.coupon_limit);
        vh.titleView.setText(coupon.coupon_name);
        vh.timeView.setText(coupon.coupon_time);
        // The checkbox does not take clicks, so taps fall through to the row and its item click
        // listener.
        vh.selectBox.setClickable(false);

        // The box is disabled and unchecked when the coupon is invalid or not status 1, matching
        // the background rule below.
        if (!coupon.coupon_valid || coupon.coupon_status != 1) {
            vh.selectBox.setEnabled(false);
            vh.selectBox.setChecked(false);
        } else {
            vh.selectBox.setEnabled(true);
            vh.selectBox.setChecked(coupon.coupon_id == selectedCouponId);
        }
        // The disabled background applies when either condition fails, matching the dialog's rule
        // that a coupon needs both to be selectable.
        if (!coupon.coupon_valid || coupon.coupon_status != 1) {
            vh.contentView.setBackgroundResource(R.drawable.beidai_bg_discountcoupon_apply_disable);
        } else {
            vh.contentView.setBackgroundResource(R.drawable.beidai_bg_discountcoupon_apply);
        }
    }

    @Override
    public int getDataItemViewType(int position) {
        // All data rows share one view type.
        return 0;
    }

    @Override
    public int getDataItemCount() {
        return mData.size();
    }


    class CouponViewHolder extends RecyclerView.ViewHolder {

        View contentView;
        TextView tagView;
        TextView titleView;
        TextView subTitleView;
        TextView timeView;
        CheckBox selectBox;

        public CouponViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.rl_content);
            tagView = (TextView) itemView.findViewById(R.id.tv_coupon_tag);
            titleView = (TextView) itemView.findViewById(R.id.tv_coupon_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_coupon_sub_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_coupon_time);
            selectBox = (CheckBox) itemView.findViewById(R.id.iv_coupon_select);
        }
    }
}
