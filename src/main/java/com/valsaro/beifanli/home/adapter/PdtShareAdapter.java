/*
 * Shows share images with a check toggle on each one, plus a QR-code overlay on the first checked
 * image in list order. The selection lives in each ShareImgModel's isCheck flag, so the models
 * passed to setData are changed in place; getCheckedImgs and getCheckedUrls read the flags back in
 * list order. A check tap flips one flag and rebinds every row, because the QR overlay can move to
 * another row. Tiles split the screen width in three when there are at most three images, and use
 * a fixed size otherwise.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.beifanli.base.model.ShareImgModel;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.home.R;

import java.util.ArrayList;

public class PdtShareAdapter extends RecyclerView.Adapter<PdtShareAdapter.PdtShareHolder> {

    /**
     * Tile edge in dp, used when more than three images are shown.
     */
    private static final int IMAGE_SIZE_LARGE = 105;
    private Context context;
    private OnImageItemClickListener listener;

    /**
     * Owned by the adapter and never reassigned; setData copies model references into it.
     */
    private ArrayList<ShareImgModel> imgList = new ArrayList<>();

    public PdtShareAdapter(Context context) {
        this.context = context;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list, an empty list, or a list whose first item is null is ignored, and the previous
     * images stay. Any other input replaces the old contents.
     */
    public void setData(ArrayList<ShareImgModel> imgData) {
        if (imgData == null || imgData.isEmpty() || imgData.get(0) == null) {
            return;
        }
        imgList.clear();
        imgList.addAll(imgData);
        notifyDataSetChanged();
    }

    @Override
    public PdtShareHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(PdtShareHolder pdtShareHolder, int position) {
        bindHolder(pdtShareHolder, position);
    }

    public PdtShareHolder createHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_pdt_img, viewGroup, false);
        return new PdtShareHolder(view);
    }

    public void bindHolder(PdtShareHolder holder, final int position) {
        final ShareImgModel model = imgList.get(position);

        ImageLoadUtils.loadImageWithPlaceholder(context, model.url, holder.imageView);
        if (model.isCheck) {
            holder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdt_img_select));
        } else {
            holder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdt_img_nromal));
        }

        // Compares by id, so any item sharing the first checked image's id also shows the overlay.
        if (isFirstChecked(model.id)) {
            holder.qrLayout.setVisibility(View.VISIBLE);
        } else {
            holder.qrLayout.setVisibility(View.GONE);
        }

        // Image taps go to the listener with the position from bind time; check taps are handled
        // here instead.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgList == null) {
                    return;
                }
                // The last checked image cannot be unchecked: tapping it shows a toast and leaves
                // the selection unchanged, so a selection of one never drops to none.
                if (getCheckedImgs().size() == 1 && model.isCheck) {
                    ToastUtil.showOnUiThread("");
                    return;
                }
                model.isCheck = !model.isCheck;
                // Rebinds every row rather than one item, because the first checked image and its
                // QR overlay may shift.
                notifyDataSetChanged();
            }
        });
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.outerLayout.getLayoutParams();
        // With at most three images, each tile is a third of the screen width less 19dp, then less
        // 5dp. For example, on a 1080px screen where dpToPxFloat gives 57 for 19 and 15 for 5, the
        // tile is (1080 - 57) / 3 - 15 = 341 - 15 = 326px. The cast needs outerLayout's parent to
        // be a FrameLayout.
        if (imgList.size() <= 3) {
            int size = (BdUtils.getScreenWidth(context) - BdUtils.dpToPxFloat(19)) / 3 - BdUtils.dpToPxFloat(5);
            layoutParams.width = size;
            layoutParams.height = size;
        } else {
            layoutParams.width = BdUtils.dpToPxFloat(IMAGE_SIZE_LARGE);
            layoutParams.height = BdUtils.dpToPxFloat(IMAGE_SIZE_LARGE);
        }
        holder.outerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    static class PdtShareHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView checkView;
        private final RelativeLayout qrLayout;
        private final RelativeLayout outerLayout;

        public PdtShareHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            qrLayout = (RelativeLayout) itemView.findViewById(R.id.rl_bottom_qr_code);
            outerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_out_container);
        }
    }

    public interface OnImageItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Builds a new list on each call, in imgList order; it is empty, never null, when nothing is
     * checked.
     */
    public ArrayList<ShareImgModel> getCheckedImgs() {
        ArrayList<ShareImgModel> checkedImgs = new ArrayList<>();
        for (ShareImgModel model : imgList) {
            if (model.isCheck) {
                checkedImgs.add(model);
            }
        }
        return checkedImgs;
    }

    /**
     * Uses the same order as getCheckedImgs, so index 0 is the image that carries the QR overlay.
     */
    public ArrayList<String> getCheckedUrls() {
        ArrayList<String> checkedImgs = new ArrayList<>();
        for (ShareImgModel model : imgList) {
            if (model.isCheck) {
                checkedImgs.add(model.url);
            }
        }
        return checkedImgs;
    }

    /**
     * @return true:id与第一张选中图片相同
     */
    public boolean isFirstChecked(int id) {
        // Rebuilds the checked list for each test, and returns false when nothing is checked.
        return getCheckedImgs() != null && !getCheckedImgs().isEmpty() && getCheckedImgs().get(0) != null
                && id == getCheckedImgs().get(0).id;
    }
}
