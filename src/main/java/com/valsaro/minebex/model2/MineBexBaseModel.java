/*
 * Base for Gson-mapped models. It carries the down_level and nezha fields and serializes itself
 * through GsonUtils.toJson. It implements IdAnalyse by returning null for every id accessor and
 * exposing nezha as-is, and it groups itself by page in fillPagedMap.
 */
package com.valsaro.minebex.model2;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class MineBexBaseModel implements IdAnalyse {
    @Expose
    @SerializedName("down_level")
    public int mDownLevel;

    @Expose
    @SerializedName("nezha")
    public JsonObject mNeZha;

    public String toJsonString(){
        return GsonUtils.toJson(this);
    }

    @Override
    public String analyseId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return null;
    }

    @Override
    public String analyseIdTrackData() {
        return null;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public JsonObject getNeZha() {
        return mNeZha;
    }

    @Override
    public void fillPagedMap(Map<Object, Object> ListAdapterItemList_item_2_pagePosition_Map , HashMap<Object, IdAnalyse.PagedToStringList> mPageId_2_ItemListMap ) {
        // This item's page is found with this object as the key, so subclasses that override
        // equals and hashCode, such as TabImage, change which entry matches. On first use a page's
        // PagedToStringList is created, and the item is appended to it. An item with no page entry
        // is skipped.
        Object page = ListAdapterItemList_item_2_pagePosition_Map.get(this);
        if(page != null)
        {
            if(mPageId_2_ItemListMap.get(page) == null) {
                mPageId_2_ItemListMap.put(page, new IdAnalyse.PagedToStringList());
            }

            mPageId_2_ItemListMap.get(page).add(this);
        }
    }
}
