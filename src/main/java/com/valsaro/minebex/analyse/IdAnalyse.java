/*
 * A list item that tells analytics who it is: its id and the id's name (e.g. iid), its
 * recommendation id and tracking data, its nezha block, and how it groups into pages for a
 * list-show event.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IdAnalyse {

    String analyseId();

    String analyseIdName();

    String analyseIdTrackData();

    String analyseRecomId();

    JsonObject getNeZha();

    /**
     * Adds this item to the list of the page it was loaded on (itemToPage maps items to pages).
     */
    void fillPagedMap(Map<Object, Object> itemToPage, HashMap<Object, PagedToStringList> pageToItems);

    /**
     * One page's items; as text, their non-empty ids joined by commas.
     */
    class PagedToStringList extends ArrayList<IdAnalyse> {
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (IdAnalyse item : this) {
                String id = item == null ? null : item.analyseId();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
            return sb.toString();
        }
    }
}
