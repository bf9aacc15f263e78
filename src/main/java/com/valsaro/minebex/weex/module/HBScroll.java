/*
 * Exposes a JS method that scrolls the hosting page's native list to the top. The scroll owner
 * comes from the Weex context, or from the matching WXDevFragment inside a FragmentActivity. That
 * owner receives a ScrollTopModel parsed from the JS argument.
 */
package com.valsaro.minebex.weex.module;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.valsaro.minebex.scroll.IContextScroll;
import com.valsaro.minebex.scroll.model.ScrollTopModel;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.weex.WXDevFragment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.List;

/**
 * Scroll
 */
public class HBScroll extends WXModule {

    @JSMethod
    public void pageScrollToTop(JSONObject object) {
        IContextScroll contextScroll = getNavBarContextListener();
        if (contextScroll != null && object != null) {
            // The JS object is reparsed from its JSON text into the model. Nothing happens when no
            // owner is found or the argument is null.
            ScrollTopModel scrollModel = GsonUtils.fromJsonSafe(object.toString(), ScrollTopModel.class);
            contextScroll.listScrollToTop(scrollModel);
        }
    }

    /**
     * Same lookup as in HBNavBar but with an IContextScroll cast: the context first, then the
     * first WXDevFragment whose instance id equals this module's, otherwise null.
     */
    private IContextScroll getNavBarContextListener(){
        Context context = mWXSDKInstance.getContext();
        if (context instanceof IContextScroll) {
            return (IContextScroll) context;
        }
        //适配xml文件中嵌入fragment逻辑
        else if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.getSupportFragmentManager() != null) {
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                if (fragments.size() > 0) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof WXDevFragment) {
                            WXDevFragment weexFragment = (WXDevFragment) fragment;
                            if (weexFragment.getInstance() != null && mWXSDKInstance != null && TextUtils.equals(weexFragment.getInstance().getInstanceId(), mWXSDKInstance.getInstanceId())) {
                                return (IContextScroll) fragment;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
