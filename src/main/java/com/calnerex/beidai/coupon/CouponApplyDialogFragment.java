/*
 * Shows a bottom-sheet list of coupons where the user either picks a usable coupon or chooses none
 * through the header row. getInstance packs the coupon list and the current selection into the
 * arguments, and onCreateView reads them back to build the list. Every choice goes through
 * onCouponSelect, which announces it on EventBus and as a local broadcast before the dialog is
 * dismissed. A selection id of 0 means no coupon is currently chosen.
 */
package com.calnerex.beidai.coupon;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnerex.beidai.coupon.adapter.CouponApplyAdapter;
import com.calnerex.beidai.coupon.event.CouponSelectEvent;
import com.calnerex.beidai.coupon.model.Coupon;
import com.calnerex.beidai.megvii.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.fragment.BaseDialogFragment;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CouponApplyDialogFragment extends BaseDialogFragment {

    /**
     * The list is cast to ArrayList for the bundle, so callers must pass an ArrayList of coupons;
     * selectCouponId 0 marks the no-coupon choice.
     */
    public static CouponApplyDialogFragment getInstance(List<Coupon> coupons, long selectCouponId) {
        CouponApplyDialogFragment fragment = new CouponApplyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("select_coupon_id", selectCouponId);
        bundle.putParcelableArrayList("coupons", (ArrayList<? extends Parcelable>) coupons);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.beidai_dialog_coupon_apply, container, false);
        final long selectCouponId = getArguments().getLong("select_coupon_id");
        final CouponApplyAdapter adapter;

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps the selected id so the matching row is drawn checked.
        adapter = new CouponApplyAdapter(this, getArguments().getParcelableArrayList("coupons"));
        adapter.setCouponId(selectCouponId);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.beidai_dialog_coupon_apply_header, recyclerView, false);
        adapter.setHeaderView(header);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row, header included, gets a 13dp gap below it and no other offset.
                outRect.set(0, 0, 0, CommonUtils.dpToPx(13.0F));
            }
        });
        // The sheet is fixed at three fifths of screen height, e.g. a 2000px screen gives a 1200px
        // layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getScreenHeight(getActivity()) * 3 / 5);
        layout.setLayoutParams(params);

        layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().sendEventForPage(getActivity(), "一键借钱_优惠券底部浮层关闭按钮", null);
                dismiss();
            }
        });
        final CheckBox checkBox = (CheckBox) header.findViewById(R.id.coupon_checkbox);
        // The header checkbox shows checked only when nothing is selected (id 0).
        checkBox.setChecked(selectCouponId == 0);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().sendEventForPage(getActivity(), "borrow_nocoupons", null);
                // Choosing no coupon passes null, which onCouponSelect turns into coupon_id -1 in
                // the broadcast.
                onCouponSelect(null);
                dismiss();
            }
        });
        // Tapping anywhere on the header does the same as tapping its checkbox.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().sendEventForPage(getActivity(), "borrow_nocoupons", null);
                onCouponSelect(null);
                dismiss();
            }
        });
        adapter.setItemClickHelperListener((BaseRecyclerViewAdapter.OnItemClickListener) (view, position) -> {
            // The tracking event is sent for every tap, before the coupon is checked.
            PageTracker.getInstance().sendEventForPage(getActivity(), "borrow_usecoupons", null);
            Coupon coupon = adapter.getItem(position);
            // Only a coupon with status 1 that is also valid gets selected; any other tap leaves
            // the dialog open and the selection unchanged.
            if (coupon.coupon_status != 1) {
                return;
            }
            if (coupon.coupon_valid) {
                onCouponSelect(coupon);
                dismiss();
            }
        });
        return layout;
    }

    /***
     * 优惠券选择逻辑
     * @param coupon
     */
    private void onCouponSelect(Coupon coupon) {
        // Subscribers get the coupon itself, or null for none, through the default EventBus
        // instance's e call.
        EventBus.getDefault().post(new CouponSelectEvent(coupon));
        // Receivers registered with LocalBroadcastManager for this action get only the id, -1
        // meaning no coupon.
        Intent intent = new Intent("com.calnerex.beidai.coupon_select");
        intent.putExtra("coupon_id", coupon == null ? -1 : coupon.coupon_id);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A BottomSheetDialog makes the layout rise from the bottom of the screen, using the
        // fragment's theme.
        return new BottomSheetDialog(getContext(), getTheme());
    }
}
