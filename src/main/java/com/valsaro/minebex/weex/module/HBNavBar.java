/*
 * Lets Weex JS drive the native top navigation bar. Each JS method resolves the bar's owner
 * through one shared lookup, converts fastjson input into navbar models through its JSON text, and
 * forwards the call to that owner. Every method silently does nothing when no owner is found. The
 * button setters register click handlers that report the clicked index back to JS and keep the
 * callback alive.
 */
package com.valsaro.minebex.weex.module;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valsaro.minebex.navbar.listener.NavBarContextListener;
import com.valsaro.minebex.navbar.listener.OnNavBarButtonClickListener;
import com.valsaro.minebex.navbar.model.NavBarBackgroundModel;
import com.valsaro.minebex.navbar.model.NavBarButtonModel;
import com.valsaro.minebex.navbar.model.NavBarTitleModel;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.weex.WXDevFragment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

public class HBNavBar extends WXModule {

    @JSMethod
    public void setTitle(JSONObject title) {
        NavBarContextListener listener = getNavBarContextListener();
        if (listener != null && title != null) {
            // The title is reparsed from its JSON text into the model type, and a null model is
            // not passed on.
            NavBarTitleModel model = GsonUtils.fromJsonSafe(title.toString(), NavBarTitleModel.class);
            if(model != null) {
                listener.setTopBarTitle(model);
            }
        }
    }

    @JSMethod
    public void setBackgroundColor(JSONObject background) {
        NavBarContextListener listener = getNavBarContextListener();
        if (listener != null && background != null) {
            // Same conversion as setTitle; the Weex instance is handed to the listener along with
            // the background model.
            NavBarBackgroundModel model = GsonUtils.fromJsonSafe(background.toString(), NavBarBackgroundModel.class);
            if(model != null) {
                listener.setTopBarBackgroundColor(model, mWXSDKInstance);
            }
        }
    }

    @JSMethod
    public void setLeftButtons(JSONArray leftButtons, final JSCallback callback) {
        NavBarContextListener listener = getNavBarContextListener();
        // A null or empty array leaves the current buttons untouched; clearing them needs
        // removeLeftButtons.
        if (listener != null && leftButtons != null && leftButtons.size() > 0) {
            List<NavBarButtonModel> list = new ArrayList<>();
            for (int i = 0; i < leftButtons.size(); i++) {
                // Each element must be a JSON object. Models are parsed one by one and added in
                // array order, so list positions follow the JS array.
                list.add(GsonUtils.fromJsonSafe(leftButtons.getJSONObject(i).toString(), NavBarButtonModel.class));
            }
            listener.setTopBarLeftButtons(list, new OnNavBarButtonClickListener() {
                @Override
                public void onClick(int i) {
                    // invokeAndKeepAlive keeps the JS callback registered, so every click, not
                    // only the first, sends a map with the index the listener reports.
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("index", i);
                        callback.invokeAndKeepAlive(jsonObject);
                    }
                }
            });
        }
    }

    @JSMethod
    public void setRightButtons(JSONArray leftButtons, final JSCallback callback) {
        NavBarContextListener listener = getNavBarContextListener();
        // Mirrors setLeftButtons for the right side, including the no-op on an empty array and the
        // kept-alive click callback.
        if (listener != null && leftButtons != null && leftButtons.size() > 0) {
            List<NavBarButtonModel> list = new ArrayList<>();
            for (int i = 0; i < leftButtons.size(); i++) {
                list.add(GsonUtils.fromJsonSafe(leftButtons.getJSONObject(i).toString(), NavBarButtonModel.class));
            }
            listener.setTopBarRightButtons(list, new OnNavBarButtonClickListener() {
                @Override
                public void onClick(int i) {
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("index", i);
                        callback.invokeAndKeepAlive(jsonObject);
                    }
                }
            });
        }
    }

    @JSMethod
    public void removeLeftButtons() {
        NavBarContextListener listener = getNavBarContextListener();
        if (listener != null) {
            listener.removeTopBarLeftButtons();
        }
    }

    @JSMethod
    public void removeRightButtons() {
        NavBarContextListener listener = getNavBarContextListener();
        if (listener != null) {
            listener.removeTopBarRightButtons();
        }
    }

    @JSMethod
    public void show() {
        NavBarContextListener listener = getNavBarContextListener();
        if (listener != null) {
            listener.showTopBar();
        }
    }

    @JSMethod
    public void hide() {
        NavBarContextListener listener = getNavBarContextListener();
        if (listener != null) {
            listener.hideTopBar();
        }
    }

    /**
     * Tries the Weex context itself if it implements NavBarContextListener. Otherwise, for a
     * FragmentActivity, it takes the first WXDevFragment whose Weex instance id equals this
     * module's.
     */
    private NavBarContextListener getNavBarContextListener() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof NavBarContextListener) {
            return (NavBarContextListener) context;
        }
        //适配xml文件中嵌入fragment逻辑
        else if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.getSupportFragmentManager() != null) {
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                if (fragments.size() > 0) {
                    // Matching on instance id picks the fragment hosting this page when one
                    // activity holds several Weex fragments. The match is then cast to
                    // NavBarContextListener.
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof WXDevFragment) {
                            WXDevFragment weexFragment = (WXDevFragment) fragment;
                            if (weexFragment.getInstance() != null && mWXSDKInstance != null && TextUtils.equals(weexFragment.getInstance().getInstanceId(), mWXSDKInstance.getInstanceId())) {
                                return (NavBarContextListener) fragment;
                            }
                        }
                    }
                }
            }
        }
        // Any other context, or no matching fragment, gives null, and every caller then does
        // nothing.
        return null;
    }

}
