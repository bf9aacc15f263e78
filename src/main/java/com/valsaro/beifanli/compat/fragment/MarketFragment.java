/*
 * A page fragment built on BdWXDevFragment that, when created, copies the "url" string argument
 * into the field tagged @IdTag("url"). If no arguments bundle was passed, the field stays null.
 */
package com.valsaro.beifanli.compat.fragment;

import android.os.Bundle;

import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.beifanli.base.fragment.BdWXDevFragment;

/**
 * 素材圈 Fragment
 */
@PageTag(id = true, value = "素材圈")
public class MarketFragment extends BdWXDevFragment {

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
