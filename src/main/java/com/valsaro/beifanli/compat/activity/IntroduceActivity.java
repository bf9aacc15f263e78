/*
 * Shows a three-page swipeable introduction, one image fragment per page, with a dot indicator
 * linked to the pager. A start button appears only on the last page and just closes the screen.
 * SPLASH_VERSION is written to preferences under splash_introduce_version as soon as the pages are
 * set up, so the value is stored even if the user leaves before the last page.
 */
package com.valsaro.beifanli.compat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.analyse.BaseFragmentStateAdapter;
import com.valsaro.minebex.analyse.ViewPagerAnalyzer;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.view.ViewPagerIndicator;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.fragment.SplashIntroduceFragment;

/**
 * 功能 ： 闪屏介绍页
 */
@PageTag("功能介绍")
public class IntroduceActivity extends BaseBeigouActivity {

    /**
     * 此字段用来区分介绍页的内容是属于哪个版本，以确认是否需要展示
     */
    public static final long SPLASH_VERSION = 20200420;

    private IntroduceAdapter pagerAdapter;
    private TextView startButton;
    private ViewPagerIndicator indicator;
    private ViewPagerAnalyzer viewPager;
    /**
     * 功能介绍图片
     */
    private int[] introduceImages = new int[]{
            R.drawable.splash_introduce_1,
            R.drawable.splash_introduce_2,
            R.drawable.splash_introduce_3};

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_splash_introduce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        startButton = (TextView) findViewById(R.id.tvStart);
        viewPager = (ViewPagerAnalyzer) findViewById(R.id.vpMain);
        pagerAdapter = new IntroduceAdapter(getSupportFragmentManager(), introduceImages);
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);
        // The indicator must be linked to the pager after the adapter is set, so it can read the
        // page count.
        indicator.refreshView(R.drawable.introduce_indicator, 6.0F);

        //仅仅用作标识版本，防止二次进入
        PreferenceUtils.putLong(mContext, "splash_introduce_version", SPLASH_VERSION);

        // Hidden at first. onPageSelected shows the button only on the last index (2 with three
        // images) and hides it on every other page.
        startButton.setVisibility(View.INVISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == introduceImages.length - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        startButton.setOnClickListener(this::onStartClick);
    }

    private void onStartClick(View view) {
        // Start only finishes this activity; it launches nothing itself.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    /**
     * Builds a new SplashIntroduceFragment for each requested position, passing the drawable id
     * and the position as arguments.
     */
    private static class IntroduceAdapter extends BaseFragmentStateAdapter {

        private int[] resIds;

        IntroduceAdapter(FragmentManager fm, int[] resIds) {
            super(fm);
            this.resIds = resIds;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new SplashIntroduceFragment();
            Bundle params = new Bundle();
            params.putInt("resId", resIds[position]);
            params.putInt("position", position);
            f.setArguments(params);
            return f;
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so pages are rebuilt
            // whenever notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty, so nothing reads a title from this adapter.
            return "";
        }
    }

}
