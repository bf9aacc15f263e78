/*
 * Reports buffered list exposure for one view as "list_show" events when the page stops or on
 * demand. Records live in the view's tags: a map from record key to an ordered map of track_data
 * to item ids, plus an optional map from the same key to a JsonObject of extra params. Each event
 * merges page params, additional params, a router fallback and the JsonObject fields, then
 * resetData clears the tags and the counter. A static weak map shares one IntHolder per view and
 * token across listeners.
 */
package com.valsaro.minebex.automation;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.minebex.common.analyse.Analyser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.minebex.analyse.IntHolder;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 描述：通过 PageLifeCycleListener 在页面analyse监听下上报埋点的 list_show事件。
 */
public class PageNeZhaListShowListener implements PageLifeCycleListener {

    private static final String DEFAULT_TOKEN = "one";

    /**
     * Weak keys let entries vanish once the view is collected; the inner map goes from token to
     * its counter.
     */
    private static WeakHashMap<Object,HashMap<Object,IntHolder>> sLocationRecord = new WeakHashMap<>();
    private Map mAdditionalList;
    protected WeakReference<View> mWeakReference;
    private IntHolder mLocationRecord;
    /**
     * @param view
     */
    public PageNeZhaListShowListener(View view) {
        this(view, DEFAULT_TOKEN);
    }

    /**
     * @param view
     * @param token 默认为 one
     */
    public PageNeZhaListShowListener(View view, String token) {
        mWeakReference = new WeakReference<>(view);
        // Get-or-create: two listeners on the same view with token "one" share one IntHolder,
        // while token "two" gets a separate one starting at 0.
        if (sLocationRecord.get(view) == null) {
            sLocationRecord.put(view, new HashMap<Object, IntHolder>());
        }
        if(sLocationRecord.get(view).get(token) == null){
            sLocationRecord.get(view).put(token,new IntHolder(0));
        }
        mLocationRecord = sLocationRecord.get(view).get(token);
    }

    /**
     * 动态传入页面参数
     * @param additionalList
     */
    public void setAdditionalList(Map additionalList) {
        mAdditionalList = additionalList;
    }

    /**
     * 重置已记录的曝光数据
     */
    public void resetData(){
        View view = mWeakReference.get();
        if (view == null) {
            return;
        }
        // Fresh empty maps replace the tags, so the next report finds no ids until new exposure is
        // recorded.
        view.setTag(R.id.neZha_sub_params_depth,new HashMap<String, LinkedHashMap<String,List<String>>>());
        view.setTag(R.id.neZha_sub_track_data_Json,new HashMap<String, JsonObject>());
        mLocationRecord.setValue(0);

    }

    /**
     * 页面开始时刷新绑定的 RecyclerView
     */
    @Override
    public void onPageStart(final PageInfo pageInfo) {
        final View view = mWeakReference.get();
        if (view == null) {
            return;
        }
        if(view instanceof  RecyclerView){
            reload((RecyclerView) view);
        }
    }


    private void reload(RecyclerView recyclerView){
        // 关闭变更动画后刷新 BaseRecyclerViewAdapter
        if(recyclerView.getAdapter() instanceof BaseRecyclerViewAdapter){
            BaseRecyclerViewAdapter adapter = (BaseRecyclerViewAdapter) recyclerView.getAdapter();
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                // Change animations are turned off so the full rebind does not animate every item.
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 页面结束时上报 list_show
     */
    @Override
    public void onPageStop(PageInfo pageInfo) {
        // Failures are swallowed so reporting never breaks the page stop.
        try{
            neZhaListShow(pageInfo);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 手动上报一次 list_show
     */
    public void reportListShow() {
        neZhaListShow(PageSessionTracker.getInstance().getCurrentPage());
    }

    private void neZhaListShow(PageInfo pageInfo){
        View view = mWeakReference.get();
        if (view == null) {
            return;
        }
        // 从view里查找对应的 Record 取出后销毁原有Record。
        HashMap<String, LinkedHashMap<String, List<String>>> Records = (HashMap) view.getTag(R.id.neZha_sub_params_depth);
        if (Records == null) {
            return;
        }
        HashMap<String,JsonObject> trackJsons = (HashMap<String, JsonObject> ) view.getTag(R.id.neZha_sub_track_data_Json);
        for (Map.Entry<String,LinkedHashMap<String,List<String>>> record : Records.entrySet()) {

            LinkedHashMap<String, List<String>> recordSet = record.getValue();
            Map<String, Object> paramsMap = pageInfo.toMap();
            // Additional params override page params with the same key.
            if (mAdditionalList != null) {
                paramsMap.putAll(mAdditionalList);
            }
            // Falls back to the tracker's current router when it is missing or an empty string.
            if(paramsMap.get("router") == null || (paramsMap.get("router") instanceof String && TextUtils.isEmpty((String)paramsMap.get("router"))))
                paramsMap.put("router",PageSessionTracker.getInstance().getCurrentPage().router);
            String key = record.getKey();
            // JSON fields for this key are merged last, overriding earlier values, and stay
            // JsonElement objects.
            if(trackJsons != null)
                paramsMap.putAll(transfer(trackJsons.get(key)));

            if(neZhaAnalyseIds(paramsMap,recordSet))
                Analyser.peekInstance().onEventWithParams("list_show", paramsMap);
        }
        // Runs after the loop even when no event was sent.
        resetData();
    }


    /**
     * 将记录的 ids 组装成 list 参数，有数据时返回 true
     */
    private boolean neZhaAnalyseIds(Map outputParams,LinkedHashMap<String , List<String>> recordSet) {
        List<Map> listsForParams = new ArrayList();
        for (Map.Entry<String, List<String>> entry : recordSet.entrySet()) {
            List<String> ids = entry.getValue();
            Map map = new HashMap();
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < ids.size(); ++i) {
                // For ids ["12","34"] this builds "12,34," with the trailing comma kept.
                idsBuilder.append(ids.get(i)).append(",");
            }
            if (idsBuilder.length() == 0) {
                continue;
            }
            String idstring = idsBuilder.toString();
            map.put("ids", idstring);
            // Keys containing "pageTrackData" report an empty track_data.
            map.put("track_data", entry.getKey().contains("pageTrackData") ? "" : entry.getKey());

            listsForParams.add(map);
        }
        // "list" is set even when empty; the false result then stops the event.
        outputParams.put("list", listsForParams);
        return listsForParams.size() != 0;
    }

    private static Map<String,Object> transfer(JsonObject json){
        Map<String,Object> result = new HashMap<>();
        // A null JSON yields an empty map, so the caller's putAll adds nothing.
        if(json != null){
            for(Map.Entry<String,JsonElement> entry : json.entrySet()){
                result.put(entry.getKey(),entry.getValue());
            }
        }
        return  result;
    }

}
