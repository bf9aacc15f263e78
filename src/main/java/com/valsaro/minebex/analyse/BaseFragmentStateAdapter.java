/*
 * The base of the app's fragment pagers. It is a FragmentStatePagerAdapter, the kind whose
 * current fragment ViewPagerAnalyzer finds (through instantiateItem) to report tab switches.
 */
package com.valsaro.minebex.analyse;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class BaseFragmentStateAdapter extends FragmentStatePagerAdapter {

    public BaseFragmentStateAdapter(FragmentManager fm) {
        super(fm);
    }
}
