/*
 * Pages of Autumn lists: the answer's "pager" box holds the tabs, each with its title and the api
 * url and method of its list; each page is an AutumnListBoxFragment (from the fragment factory
 * when one is set) that loads its own list with its own engine.
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minebex.android.hbautumn.AutumnEngine;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;

public class AutumnPagerBox extends AutumnBox {
    private final ViewPager viewPager;
    private final FragmentManager fragmentManager;
    private IAutumnBoxFragmentFactory fragmentFactory;
    private JsonArray tabs = new JsonArray();

    public AutumnPagerBox(View view, FragmentManager fragmentManager, AutumnEngine autumnEngine) {
        this.viewPager = view.findViewById(R.id.autumn_box_pager);
        this.fragmentManager = fragmentManager;
    }

    public void setFragmentFactory(IAutumnBoxFragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public void render(JsonObject jsonObject) {
        JsonObject pager = AutumnBoxTemplateParser.retrieveBoxWithName("pager", jsonObject);
        JsonElement tabList = pager == null ? null : pager.get("tabs");
        if (!(tabList instanceof JsonArray) || ((JsonArray) tabList).size() == 0) {
            statusChanged(STATUS_EMPTY);
            return;
        }
        tabs = (JsonArray) tabList;
        viewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                JsonObject tab = tabs.get(position).getAsJsonObject();
                AutumnListBoxFragment fragment = fragmentFactory != null
                        ? fragmentFactory.createListBoxFragment() : new AutumnListBoxFragment();
                Bundle args = new Bundle();
                args.putString(KEY_API_URL, string(tab, KEY_API_URL));
                args.putString(KEY_API_METHOD, string(tab, KEY_API_METHOD));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return string(tabs.get(position).getAsJsonObject(), "title");
            }
        });
        statusChanged(STATUS_SUCCESS);
    }

    private static String string(JsonObject tab, String key) {
        return tab.has(key) ? tab.get(key).getAsString() : "";
    }

    @Override
    public void load(AutumnBoxApiRequest request, final OnLoadSuccessListener onSuccess, final OnLoadErrorListener onLoadError) {
        statusChanged(STATUS_LOADING);
        request.setRequestListener(new ApiRequestListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                render(result);
                if (onSuccess != null) {
                    onSuccess.onLoadSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                statusChanged(STATUS_ERROR);
                if (onLoadError != null) {
                    onLoadError.onLoadError(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
        ApiDispatcher.dispatch(request);
    }
}
