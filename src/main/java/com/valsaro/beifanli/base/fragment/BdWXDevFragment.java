package com.valsaro.beifanli.base.fragment;

import com.valsaro.minebex.weex.WXDevFragment;

/**
 * 基类：App的Weex页面Fragment
 * The app's Weex tab pages (home tabs, mine, market, member): the framework's WXDevFragment, which
 * renders the "url" argument.
 */
public class BdWXDevFragment extends WXDevFragment {
}
