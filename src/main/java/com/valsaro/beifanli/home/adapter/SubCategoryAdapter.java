/*
 * Shows a list of sub-category beans in a RecyclerView, one item layout per row with the bean's
 * title and image, and passes taps to an optional listener along with the row position and bean.
 * Items arrive through addItem or addCategory, which hand them to the base adapter.
 * bindItemViewHolder casts every element of mData to CategoryListBean, so the list must hold only
 * that type.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeSubCategoryBean;

import java.util.Collection;
import java.util.List;

public class SubCategoryAdapter extends BaseRecyclerViewAdapter {

    private TextView nameText;
    private ImageView picImage;
    public OnItemClickListener itemClickListener;

    @Override
    public boolean add(Object category) {
        // The cast throws ClassCastException for any object that is not a CategoryListBean, so
        // nothing of another type reaches mData through this path.
        return addCategory((HomeSubCategoryBean.CategoryListBean) category);
    }

    public void setItemClickHelperListener(OnItemClickListener itemClickHelperListener) {
        this.itemClickListener = itemClickHelperListener;
    }

    public SubCategoryAdapter(Context context, List data) {
        super(context, data);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_sub_category, parent, false);
        return new VH(v);
    }

    @Override
    public int getBaseItemViewType(int position) {
        // There is only one view type, so createItemViewHolder ignores viewType and always builds
        // a VH.
        return 0;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder baseViewHolder, final int position) {
        final VH vh = (VH) baseViewHolder;
        final HomeSubCategoryBean.CategoryListBean bean = (HomeSubCategoryBean.CategoryListBean) mData.get(position);
        vh.nameView.setText(bean.title);
        ImageLoadUtils.loadImageDefault(mContext, bean.img, vh.thumbnail);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The position passed to it is the value captured when this row was last bound.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, bean);
                }
            }
        });
    }


    @Override
    public int getBaseItemCount() {
        // A null mData counts as zero items rather than throwing.
        return mData == null ? 0 : mData.size();
    }

    public boolean addCategory(HomeSubCategoryBean.CategoryListBean object) {
        return super.add(object);
    }

    @Override
    public boolean addItems(Collection objects) {
        return super.addItems(objects);
    }

    /**
     * Holds the ivPic and tvName views, looked up once per inflated row so each bind can reuse
     * them.
     */
    public class VH extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;

        public VH(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivPic);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position, HomeSubCategoryBean.CategoryListBean goodsBean);
    }
}
