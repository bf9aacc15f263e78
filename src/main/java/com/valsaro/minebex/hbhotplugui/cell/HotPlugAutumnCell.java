/*
 * Builds a cell from JSON, keeping the "cell_data" object as its data and the "template_name"
 * string as its template name.
 */
package com.valsaro.minebex.hbhotplugui.cell;

import com.google.gson.JsonObject;

public class HotPlugAutumnCell extends ItemCell<Object> {

    public Object mData;
    public String mTempleName;

    /**
     * 初始化
     */
    public HotPlugAutumnCell(JsonObject json) {
        super(json);
        mData = json.getAsJsonObject("cell_data");
        mTempleName = json.get("template_name").getAsString();
    }

}
