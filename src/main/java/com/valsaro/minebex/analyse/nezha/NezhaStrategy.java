/*
 * Reroutes analytics events by rewriting their location from a configured level for each NZ
 * identifier. The kv JSON is parsed. A registered e_name is mapped back to its NZ key, or an nz_id
 * is mapped to its event name, and the HBConfigManager level picks one of three policies. The
 * policies mutate the event in place, which is how matches takes effect even though it always
 * returns false.
 */
package com.valsaro.minebex.analyse.nezha;

import android.text.TextUtils;

import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.strategy.Strategy;
import com.valsaro.minebex.config.HBConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 哪吒事件特殊处理策略
 *
 */
public class NezhaStrategy implements Strategy {
    private static final String NZ_ID_KEY = "nz_id";
    private static final String EVENT_NAME_KEY = "e_name";
    private EmptyLocationPolicy emptyLocationPolicy = new EmptyLocationPolicy();
    private BigDataReportPolicy bigDataPolicy = new BigDataReportPolicy();
    private DiscardReportPolicy discardPolicy = new DiscardReportPolicy();

    @Override
    public boolean matches(Event event) {
        event = routeEvent(event);
        return false;
    }

    /**
     * Unparseable kv, unregistered names or ids, or having neither key leaves the event unchanged.
     * e_name is tested first, so it wins when both keys exist.
     */
    private Event routeEvent(Event pEvent) {
        //映射关系Level
        HashMap<String, Integer> eventLevel = HBConfigManager.getInstance().getNezheEventMigration();

        JSONObject object = null;
        try {
            object = new JSONObject(pEvent.getKv());
            //若存在e_name字段且在映射中: 按配置等级处理，2为大数据，3为丢弃，其余置空
            if (object.has(EVENT_NAME_KEY)) {
                String eventName = object.optString(EVENT_NAME_KEY);
                if (!TextUtils.isEmpty(eventName) && NezhaNameRegistry.getRegistry().containsValue(eventName)) {
                    // Reverse lookup: the first entry whose value equals the name supplies the NZ
                    // key. When several keys share a name, HashMap iteration order decides which
                    // one is used.
                    for (Map.Entry<String, String> entry : NezhaNameRegistry.getRegistry().entrySet()) {
                        if (TextUtils.equals(entry.getValue(), eventName)) {
                            // A missing config entry leaves level 1, which falls through to the
                            // empty-location policy in this branch.
                            int nezhaLevel = 1;
                            String NZ = entry.getKey();
                            if (eventLevel.containsKey(NZ)) {
                                nezhaLevel = eventLevel.get(NZ);
                            }
                            if (nezhaLevel == 2) {
                                return bigDataPolicy.apply(pEvent);
                            } else if (nezhaLevel == 3) {
                                return discardPolicy.apply(pEvent);
                            } else {
                                return emptyLocationPolicy.apply(pEvent);
                            }
                        }
                    }
                }
            } else if (object.has(NZ_ID_KEY)) {
                //若存在nz_id字段且在映射中，新增e_name写为映射的名字，
                // 配置等级为2或3时置空，否则移动到大数据表
                String NZ = object.optString(NZ_ID_KEY);
                // Example: nz_id x registered as foo with no config level gets e_name foo added
                // and location big_data_2. With level 3 it gets an empty location instead.
                if (!TextUtils.isEmpty(NZ) && NezhaNameRegistry.getRegistry().containsKey(NZ)) {
                    int nezhaLevel = 1;
                    if (eventLevel.containsKey(NZ)) {
                        nezhaLevel = eventLevel.get(NZ);
                    }

                    if (!TextUtils.isEmpty(NZ)) {
                        String eventName = NezhaNameRegistry.getRegistry().get(NZ);
                        if (!TextUtils.isEmpty(eventName)) {
                            object.put(EVENT_NAME_KEY, eventName);
                        }
                    }
                    // The rewritten JSON is stored back before the policy runs, so the added
                    // e_name survives.
                    pEvent.setKv(object.toString());

                    if (nezhaLevel == 2 || nezhaLevel == 3) {
                        return emptyLocationPolicy.apply(pEvent);
                    } else {
                        return bigDataPolicy.apply(pEvent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pEvent;
    }
}
