/*
 * Base for paged response models: Gson fills count, page and page_size as strings from the JSON,
 * and subclasses supply the item list through getList.
 */
package com.valsaro.minebex.frame.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public abstract class PageModel <T> extends MineBexBaseModel implements ListModel<T> {


    @SerializedName("count")
    public String mCount;

    @SerializedName("page")
    public String mPage;

    @SerializedName("page_size")
    public String mPageSize;

}
