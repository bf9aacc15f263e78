/*
 * A ViewPager adapter that shows one inflated item per bitmap. Each image is sized to the
 * container width less a fixed dp margin, keeping the bitmap's aspect ratio. Every page view
 * carries its position as a tag and shares a single click listener, which lets the host tell a tap
 * on the current page from a tap on a neighbour.
 */
package com.minebex.common.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.minebex.common.share.R;
import com.minebex.common.share.util.ShareUtils;

import java.util.List;

public class SaveMultiPictureAdapter extends PagerAdapter {

    /**
     * Total horizontal space, in dp, taken off the container width to get each picture's width.
     */
    private static final float horizontalMarginDp = 134;
    private Context context;
    private List<Bitmap> bitmaps;
    private View.OnClickListener itemClickListener;

    public SaveMultiPictureAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero pages.
        return bitmaps == null ? 0 : bitmaps.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Bitmap bitmap = bitmaps.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.hbshare_save_multi_picture_to_local_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);

        // Example: a 1080 px container minus 134 dp at density 3 (402 px) leaves 678 px. A
        // 750x1334 bitmap then gets height 678*1334/750 = 1205 after integer division.
        int containerWidth = container.getMeasuredWidth();
        int spaceConsume = ShareUtils.dpToPx(context, horizontalMarginDp);
        int width = containerWidth - spaceConsume;

        ViewGroup.LayoutParams pictureLayoutParams = imageView.getLayoutParams();
        // Null bitmaps, and bitmaps with a zero side, keep the item layout's default size and show
        // no image; this also avoids a division by zero.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            pictureLayoutParams.width = width;
            pictureLayoutParams.height = width * bitmap.getHeight() / bitmap.getWidth();
            imageView.setLayoutParams(pictureLayoutParams);
            imageView.setImageBitmap(bitmap);
        }


        view.setOnClickListener(itemClickListener);
        // The click listener reads this position tag back to decide which page was tapped.
        view.setTag(R.id.share_position, position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which instantiateItem returns as the page object.
        return view == object;
    }
}
