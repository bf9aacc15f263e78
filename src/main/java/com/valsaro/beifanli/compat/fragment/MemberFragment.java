/*
 * A page fragment built on BdWXDevFragment, tagged as its own page. On creation it stores the
 * "url" argument in the field tagged @IdTag("url"), leaving it null when no arguments bundle was
 * passed.
 */
package com.valsaro.beifanli.compat.fragment;

import android.os.Bundle;

import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.beifanli.base.fragment.BdWXDevFragment;

/**
 * 9.9 包邮页
 */
@PageTag(id = true, value = "9.9包邮")
public class MemberFragment extends BdWXDevFragment {

    @IdTag("url")
    private String mWeexUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWeexUrl = getArguments().getString("url");
        }
    }
}
