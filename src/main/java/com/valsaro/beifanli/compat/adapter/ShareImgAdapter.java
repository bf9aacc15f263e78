package com.valsaro.beifanli.compat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.beifanli.base.model.ShareImgModel;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.compat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen's image strip: each image can be checked for sharing; a tap on the image asks
 * for its preview, a tap on the check mark toggles it and reports the new checked count.
 */
public class ShareImgAdapter extends RecyclerView.Adapter<ShareImgAdapter.Holder> {

    private final Context context;
    private final List<ShareImgModel> data;
    private OnImageItemClickListener listener;

    public ShareImgAdapter(Context context, List<ShareImgModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    public void addItems(List<ShareImgModel> items) {
        data.addAll(items);
    }

    public List<ShareImgModel> getData() {
        return data;
    }

    public List<String> getCheckedUrls() {
        List<String> urls = new ArrayList<>();
        for (ShareImgModel model : data) {
            if (model.isCheck) {
                urls.add(model.url);
            }
        }
        return urls;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_share_pdt_img, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final ShareImgModel model = data.get(position);
        ImageLoadUtils.loadImageWithPlaceholder(context, model.url, holder.image);
        holder.check.setImageResource(model.isCheck ? R.drawable.ic_pdt_img_select : R.drawable.ic_pdt_img_nromal);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClicked(position);
                }
            }
        });
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.isCheck = !model.isCheck;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCheckedCountChanged(getCheckedUrls().size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_pic);
            check = itemView.findViewById(R.id.iv_check);
        }
    }

    public interface OnImageItemClickListener {
        void onImageClicked(int position);

        void onCheckedCountChanged(int checkedCount);
    }
}
