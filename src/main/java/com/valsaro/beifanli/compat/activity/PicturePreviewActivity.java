/*
 * The intent's "urls" list is the adapter's only data, read once in onCreate, so the page count
 * stays fixed for the activity's life. The pager asks the inline adapter for each page as it comes
 * near the screen and hands back pages it drops. The start page is set only after the adapter is
 * in place.
 */
package com.valsaro.beifanli.compat.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.compat.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * 图片预览 (bfl/compat/picture_preview): the pictures its callers pass under "urls", one a page,
 * opened at "index"; each loads through ImageLoader, and a tap on it closes the preview.
 */
public class PicturePreviewActivity extends BaseBeigouActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_picture_preview;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    @Override
    protected boolean enableSwipeBack() {
        // a sideways swipe turns the page
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        // No list or an empty one closes the screen before any view is looked up; the return keeps
        // the adapter from being built over a null list.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        ViewPager pager = findViewById(R.id.picture_preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is
                // enough to match key and view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                // The adapter has to add the page to the container itself; the pager does not do
                // it with the returned object.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.with(container.getContext()).load(urls.get(position)).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager no longer keeps near the current one are removed here and
                // rebuilt by instantiateItem if the user pages back.
                container.removeView((View) object);
            }
        });
        // false jumps without the scroll animation. ViewPager clamps the index to the page range,
        // so with 3 urls an "index" of 5 opens the third picture and a negative one opens the
        // first.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0), false);
    }
}
